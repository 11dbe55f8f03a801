/*
 * Drives one shared recording session. start() registers RecordUtil callbacks that report volume
 * levels, over-time and too-short events as messages to a VoiceHandler. When recording finishes,
 * the file is uploaded through NoHttpRequestManager and the response is passed to the Listener.
 * state moves from STOPPED to RECORDING in start, from RECORDING to FINISHED in stop, and back to
 * STOPPED through reset, after a successful upload or a too-short recording. bindView must be
 * called before volume messages arrive, because the handler draws into that view.
 */
package com.star.taxbaby.ui.voice;

import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RecordUtil;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoiceRecorder {

    public static final int STOPPED = 0;
    public static final int RECORDING = 1;
    public static final int FINISHED = 2;
    private static final int MIN_TIME = 2;//最短时间为2秒
    private static final int MAX_TIME = 60;//最长为六十秒
    public static final int CMD_STOP = 999;//停止
    /**
     * 2 * 100 * 5 = 1000, which differs from the volume levels 0 to 11 and from CMD_STOP (999), so
     * VoiceHandler can tell them apart.
     */
    public static final int CMD_LESS = MIN_TIME * 100 * 5;//当录音时间低于最短时间

    /**
     * The VoiceHandler is built in the private constructor, so it binds to the looper of the
     * thread that first loads this class.
     */
    private static VoiceRecorder defaultRecorder = new VoiceRecorder();
    private Listener listener;
    private Handler handler;
    private ImageView volumeView;
    private int state = STOPPED;

    private VoiceRecorder() {
        this.handler = new VoiceHandler(this);
    }

    public static VoiceRecorder defaultRecorder() {
        return defaultRecorder;
    }

    public VoiceRecorder bindView(ImageView volumeView) {
        this.volumeView = volumeView;
        return this;
    }

    public void start() {
        // A second start while recording is ignored, so callbacks are not registered twice.
        if (state == RECORDING) {
            return;
        }
        state = RECORDING;
        try {
            // Each callback goes through handler, so image updates, stopping and toasts happen on
            // the handler's thread; a volume value v is sent as message.what.
            RecordUtil.getInstance().prepare()
                    .onVolumeChanged(v -> handler.sendEmptyMessage(v))
                    .onOverTime(rec -> {
                        handler.sendEmptyMessage(CMD_STOP);
                    }).onLessTime(rec -> {
                handler.sendEmptyMessage(CMD_LESS);
            }).onError(e -> {
                if (listener != null) {
                    handler.post(() -> listener.onError(e));
                }
            }).onFinish(path -> {
                Log.e("------", "录音完成，准备上传" + path);
                File file = new File(path);
                // The recorded file is sent as the "file" form field.
                Map map = new HashMap<>();
                FileBinary fileBinary = new FileBinary(file);
                map.put("file", fileBinary);
                // On success the response goes to the listener, and state returns to STOPPED so
                // recording() reports false.
                NoHttpRequestManager.upload(NoHttpRequestResultHandler.UPLOAD, "https://app.example/SBB/client/imApp/upload", map).runOnUI().success(data -> {
                    if (listener != null) {
                        listener.onRecordFinish(data);
                        reset();
                    }
                });
            }).start();
        } catch (Exception e) {
            // A failure while setting up is reported to the listener directly on the calling
            // thread, not through handler.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    public void stop() {
        // Ignored unless recording, so an over-time stop that races a user stop calls RecordUtil
        // only once.
        if (state != RECORDING) {
            return;
        }
        state = FINISHED;
        RecordUtil.getInstance().stop();
    }

    public void lessTime() {
        // Reached through CMD_LESS on the handler thread; shows the toast in the current activity
        // and allows a new recording.
        Toast.makeText(BaseApplication.currentActivity(), "录音时间过短", Toast.LENGTH_SHORT).show();
        reset();
    }

    public VoiceRecorder reset() {
        state = STOPPED;
        return this;
    }

    public boolean recording() {
        return state == RECORDING;
    }

    public ImageView getVolumeView() {
        return volumeView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onRecordFinish receives the upload response, and onError receives failures from setup or
     * recording.
     */
    public static interface Listener {

        void onRecordFinish(Response<String> data);

        void onError(Exception e);
    }
}
