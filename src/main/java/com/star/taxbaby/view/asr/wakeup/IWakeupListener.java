/*
 * Callbacks for a wake-up session: a matched word, stop, errors with code and message, and raw
 * audio chunks.
 */
package com.star.taxbaby.view.asr.wakeup;

public interface IWakeupListener {
    void onSuccess(String word, WakeUpResult result);

    void onStop();

    void onError(int errorCode, String errorMessge, WakeUpResult result);

    void onASrAudio(byte[] data, int offset, int length);
}
