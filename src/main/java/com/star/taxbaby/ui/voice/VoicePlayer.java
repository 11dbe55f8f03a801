/*
 * Wraps a MediaPlayer that plays one audio file, with a static map keeping at most one registered
 * player per file path. The call order is with(ctx), then the listener setters, then
 * prepare(path), then start(); stop() or playback completion releases the MediaPlayer. prepare
 * claims the path only if no other player holds it, and only then sets initialized. If the path is
 * already held, the existing player is stopped and this one stays uninitialized, so its start()
 * does nothing. As a result, preparing a path that is already playing stops it instead of playing
 * it twice.
 */
package com.star.taxbaby.ui.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.star.taxbaby.util.Consumer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class VoicePlayer {
    /**
     * One player per file path. An entry is removed when its player stops while playing, or when
     * it could not be prepared.
     */
    private static final ConcurrentMap<String, VoicePlayer> map = new ConcurrentHashMap<>();

    private MediaPlayer mediaPlayer;
    private Context context;
    private boolean initialized;
    private boolean playing;
    private String filePath;

    /**
     * Optional callbacks, each checked for null before it is called.
     */
    private Consumer<Context> startListener;
    private Consumer<Context> stopListener;
    private Consumer<Exception> errorListener;
    private Consumer<Context> endListener;

    /**
     * The public no-arg constructor leaves mediaPlayer null, so players must come from this
     * factory.
     */
    public static VoicePlayer with(Context ctx) {
        VoicePlayer voicePlayer = new VoicePlayer();
        voicePlayer.mediaPlayer = new MediaPlayer();
        voicePlayer.context = ctx;
        return voicePlayer;
    }

    /**
     * Returns the player currently registered for the path, or null if none is registered.
     */
    public static VoicePlayer getPlayerByFilePath(String filePath) {
        return map.get(filePath);
    }

    public VoicePlayer() {
    }

    public VoicePlayer onStart(Consumer<Context> l) {
        this.startListener = l;
        return this;
    }

    public VoicePlayer onEnd(Consumer<Context> l) {
        this.endListener = l;
        return this;
    }

    /**
     * The error listener is read during preparation, so onError must be chained before prepare for
     * preparation failures to reach it.
     */
    public VoicePlayer prepare(String filePath) {
        //同一文件路径只保留一个播放器，已存在时停止原播放器。
        VoicePlayer player = map.putIfAbsent(filePath, this);
        // putIfAbsent returns null only when this instance has just claimed the path.
        if (player == null) {
            try {
                mediaPlayer.setDataSource(context, Uri.parse(filePath));
                this.filePath = filePath;
                mediaPlayer.prepare();
                // When playback reaches its end, stop() runs, which unregisters the path and
                // releases the MediaPlayer.
                mediaPlayer.setOnCompletionListener(p -> stop());
                initialized = true;
            } catch (Exception e) {
                e.printStackTrace();
                // The two-argument remove deletes the entry only while it still maps to this
                // instance.
                map.remove(filePath, this);
                if (errorListener != null) {
                    errorListener.apply(e);
                }
            }
        } else {
            player.stop();
        }
        return this;
    }

    public VoicePlayer onError(Consumer<Exception> l) {
        this.errorListener = l;
        return this;
    }

    public VoicePlayer onStop(Consumer<Context> l) {
        this.stopListener = l;
        return this;
    }

    public void start() {
        if (initialized) {
            try {
                mediaPlayer.start();
                if (startListener != null) {
                    startListener.apply(context);
                }
                // Set only after mediaPlayer.start() returned without throwing and the start
                // listener has run.
                playing = true;
            } catch (Exception e2) {
                if (errorListener != null) {
                    errorListener.apply(e2);
                }
            }
        }
    }

    public void stop() {
        if (playing) {
            map.remove(filePath);
            try {
                mediaPlayer.stop();
            } catch (Exception e1) {
                if (errorListener != null) {
                    errorListener.apply(e1);
                }
            } finally {
                // After release this MediaPlayer cannot play again, so each playback needs a new
                // player from with().
                mediaPlayer.reset();
                mediaPlayer.release();
                playing = false;
                // Called both after a manual stop and after natural completion.
                if (endListener != null) {
                    endListener.apply(context);
                }
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

}
