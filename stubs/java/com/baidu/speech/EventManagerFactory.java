// Stand-in for the Baidu speech SDK (not served here). There is no speech cloud here, so "asr" is a
// plain recogniser whose answer is the transcript lying beside the audio it hears:
// - input: IN_FILE "#pkg.Class.method()" names a static method returning the audio stream, which is
//   read to its end; without IN_FILE the microphone is heard, and the microphone plays the recording
//   named by the system property baidu.speech.microphone until ASR_STOP.
// - answer: the text of "<recording>.txt" beside the microphone's recording; for a stream, of the
//   "<file>.txt" beside a file with the same bytes in the app's folders (its files, cache and the
//   external storage). No transcript, or no audio, is the SDK's error 7 (no match).
// Events come on the main thread: a final result (asr.partial) then asr.finish; none after ASR_CANCEL.
package com.baidu.speech;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        // The name argument is ignored and every manager made here is this recogniser, whereas the
        // SDK chooses the engine it returns by this name.
        return new Recogniser(context.getApplicationContext());
    }

    private static class Recogniser implements EventManager {
        private final Context context;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private volatile Session session;

        Recogniser(Context context) {
            this.context = context;
        }

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            Session current = session;
            if (SpeechConstant.ASR_START.equals(name)) {
                if (current != null)
                    current.cancelled = true;
                session = new Session(params);
                new Thread(session).start();
            } else if (SpeechConstant.ASR_STOP.equals(name) && current != null) {
                current.stopped = true;
            } else if (SpeechConstant.ASR_CANCEL.equals(name) && current != null) {
                current.cancelled = true;
            }
        }

        private class Session implements Runnable {
            private final String params;
            volatile boolean stopped;
            volatile boolean cancelled;

            Session(String params) {
                this.params = params;
            }

            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(params == null ? "{}" : params);
                    String in = json.optString(SpeechConstant.IN_FILE, null);
                    String text;
                    // Only the "#Class.method()" form of IN_FILE is read; any other value falls
                    // through to the microphone branch, while the SDK also takes a path to an
                    // audio file.
                    if (in != null && in.startsWith("#")) {
                        String method = in.substring(1, in.indexOf('('));
                        int dot = method.lastIndexOf('.');
                        byte[] audio = read((InputStream) Class.forName(method.substring(0, dot))
                                .getMethod(method.substring(dot + 1)).invoke(null));
                        text = audio.length == 0 ? null : transcriptOf(audio);
                    } else {
                        String recording = System.getProperty("baidu.speech.microphone");
                        boolean heard = recording != null && new File(recording).length() > 0;
                        // The session waits for ASR_STOP or ASR_CANCEL only, whereas the SDK by
                        // default ends a microphone recognition on its own once it detects
                        // silence.
                        while (!stopped && !cancelled)
                            Thread.sleep(10);
                        text = heard ? text(new File(recording + ".txt")) : null;
                    }
                    if (text != null && json.optBoolean(SpeechConstant.DISABLE_PUNCTUATION))
                        text = text.replaceAll("\\p{P}", "");
                    finish(text);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish(null);
                }
            }

            private byte[] read(InputStream in) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                try {
                    for (int n; !cancelled && !stopped && (n = in.read(buffer, 0, buffer.length)) != -1; )
                        out.write(buffer, 0, n);
                } finally {
                    in.close();
                }
                return out.toByteArray();
            }

            private void finish(String text) {
                main.post(() -> {
                    if (cancelled)
                        return;
                    try {
                        if (text != null && !text.isEmpty()) {
                            JSONObject result = new JSONObject().put("results_recognition", new JSONArray().put(text))
                                    .put("result_type", "final_result").put("best_result", text).put("error", 0);
                            // Only this single final result and asr.finish are sent, whereas the
                            // SDK also sends state events such as asr.ready, asr.begin and
                            // asr.exit around them.
                            emit(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, result);
                            emit(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, new JSONObject().put("error", 0)
                                    .put("sub_error", 0).put("desc", "Speech Recognize success."));
                        } else {
                            emit(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, new JSONObject().put("error", 7)
                                    .put("sub_error", 7001).put("desc", "No recognition result match"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            private void emit(String name, JSONObject params) {
                for (EventListener listener : listeners)
                    listener.onEvent(name, params.toString(), null, 0, 0);
            }
        }

        /** The transcript beside a file in the app's folders that holds exactly this audio. */
        private String transcriptOf(byte[] audio) throws IOException {
            for (File root : new File[]{context.getFilesDir(), context.getCacheDir(), Environment.getExternalStorageDirectory()}) {
                String text = find(root, audio, 3);
                if (text != null)
                    return text;
            }
            return null;
        }

        private static String find(File dir, byte[] audio, int depth) throws IOException {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null)
                return null;
            for (File file : files) {
                String text = null;
                if (file.isDirectory() && depth > 0)
                    text = find(file, audio, depth - 1);
                else if (file.isFile() && file.length() == audio.length && new File(file.getPath() + ".txt").isFile()
                        && Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), audio))
                    text = text(new File(file.getPath() + ".txt"));
                if (text != null)
                    return text;
            }
            return null;
        }

        private static String text(File file) throws IOException {
            return file.isFile() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
        }
    }
}
