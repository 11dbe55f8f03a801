/*
 * Records microphone audio into a file under external storage, one take at a time through a shared
 * instance. A caller sets listeners and limits, calls prepare to build a fresh MediaRecorder for a
 * new path, then calls start. A single worker thread counts elapsed time in 200 ms ticks and
 * reports volume until stop is called or the maximum is passed. It then stops and releases the
 * recorder and reports either a too-short take or the finished path. All listeners run on that
 * worker thread.
 */
package com.star.taxbaby.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频录制
 */
public class RecordUtil {
    private static final int SAMPLE_RATE_IN_HZ = 16000;
    private static final String PATH_PREFIX = "/zimei/Record/";
    private static RecordUtil instance;
    /**
     * Limits are in seconds and are compared with the elapsed time the worker accumulates.
     */
    private final static int MAX_TIME = 60;
    private final static int MIN_TIME = 2;
    /**
     * Volatile because stop and prepare clear it from the caller's thread while the worker loop
     * reads it.
     */
    private volatile boolean isRecording = true;
    private MediaRecorder recorder;//录音类
    private Consumer<Integer> volumeListener;
    private Consumer<Float> overTimeListener;
    private Consumer<Float> lessTimeListener;
    private Consumer<String> finishListener;
    private Consumer<Exception> errorListener;
    private String mPath; // 录音文件
    private float time;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private float maxTime = MAX_TIME;
    private float minTime = MIN_TIME;

    private RecordUtil() {
        recorder = new MediaRecorder();
    }

    public static synchronized RecordUtil getInstance() {
        if (instance == null)
            instance = new RecordUtil();
        return instance;
    }

    /**
     * Ends a recording still running and waits for its worker (one 200 ms tick at most), so that
     * worker stops and releases its own recorder with its own time and path. Then resets elapsed
     * time, builds the path under external storage ending in ".amr", and throws IOException if
     * storage is unmounted or the folder cannot be made.
     */
    public RecordUtil prepare(String fileName) throws IOException {
        isRecording = false;
        try {
            // An empty task on the single-thread executor can only run after the previous loop has
            // returned, so waiting on it marks that point.
            executorService.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
        time = 0;
        // Example: prepare("abc") gives <external storage>/zimei/Record/abc.amr.
        mPath = Environment.getExternalStorageDirectory().getPath() + PATH_PREFIX + fileName + ".amr";
        inspect();
        if (recorder != null) {
            // A fresh recorder is needed here, because the one from the last recording was
            // released. One never started (the first, or one prepared again) is released here.
            recorder.release();
            recorder = new MediaRecorder();
            //设置声音来源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            //设置音频编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
            recorder.setOutputFile(mPath);
            recorder.prepare();
        }
        return this;
    }

    public RecordUtil prepare() throws IOException {
        // A random UUID name keeps each take in its own file.
        return prepare(UUID.randomUUID().toString());
    }

    public RecordUtil maxTime(int time) {
        this.maxTime = time;
        return this;
    }

    public RecordUtil minTime(int time) {
        this.minTime = time;
        return this;
    }

    private void doRecord() {
        if (recorder == null) return;
        // The flag is set again here, so a stop called before start is overridden.
        recorder.start();
        isRecording = true;
        executorService.execute(() -> {
            while (isRecording) {
                // With the default 60 s limit, the take ends after roughly 60 s plus one tick. The
                // over-time listener runs before the recorder is stopped.
                if (time > maxTime) {
                    isRecording = false;
                    if (overTimeListener != null) {
                        overTimeListener.apply(time);
                    }
                } else {
                    // A tick is counted before its sleep, so a stop during the sleep still counts
                    // that whole tick.
                    time += 200 * 0.001f;
                    getVolume();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (errorListener != null) {
                            errorListener.apply(e);
                        }
                    }
                }
            }

            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // as can happen with a very short take. The error is reported, and the release and
                // result callbacks below still run.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                if (errorListener != null) {
                    errorListener.apply(e);
                }
            } finally {
                recorder.release();
                // A take shorter than minTime goes to the less-time listener. With no such
                // listener, finish receives the path even for a short take.
                if (time < minTime && lessTimeListener != null) {
                    lessTimeListener.apply(time);
                } else if (finishListener != null) {
                    finishListener.apply(mPath);
                }
            }
        });
    }

    public void start() {
        doRecord();
    }

    private void inspect() throws IOException {
        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD Card is not mounted,It is  "
                    + state + ".");
        }
        // 检查文件
        File file = new File(mPath);
        File directory = file.getParentFile();
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                throw new IOException("Path to file could not be created");
            }
        }
    }

    public void stop() {
        // Only clears the flag. The worker sees it within one 200 ms sleep, then stops the
        // recorder and fires the callbacks.
        isRecording = false;
    }

    /**
     * 获取音量大小
     */
    private void getVolume() {
        if (volumeListener == null) return;
        // getMaxAmplitude returns 0 to 32767, so the level ranges from 0 to 18 (32767 / 1800 = 18
        // after integer division).
        int level = recorder != null ? recorder.getMaxAmplitude() / 1800 : 0;// 获取音量
        volumeListener.apply(level);
    }

    public RecordUtil onVolumeChanged(Consumer<Integer> volumeListener) {
        this.volumeListener = volumeListener;
        return this;
    }

    public RecordUtil onOverTime(Consumer<Float> listener) {
        overTimeListener = listener;
        return this;
    }

    public RecordUtil onLessTime(Consumer<Float> listener) {
        lessTimeListener = listener;
        return this;
    }

    public RecordUtil onFinish(Consumer<String> listener) {
        finishListener = listener;
        return this;
    }

    public RecordUtil onError(Consumer<Exception> listener) {
        errorListener = listener;
        return this;
    }

    public float getTime() {
        // Seconds elapsed in the current take, reset to 0 by prepare.
        return time;
    }

    public String fileName() {
        // Returns the full path built in prepare, not just the file name.
        return mPath;
    }
}
