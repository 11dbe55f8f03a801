/*
 * recGeneralBasic sends the picture at filePath to the OCR SDK, which answers through its own
 * callback. The words are joined into one string and posted through a main-looper Handler, so the
 * listener can touch views directly.
 */
package com.star.taxbaby.service;

import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;

/**
 * General text recognition of a picture by the Baidu OCR cloud. The recognised lines, one per
 * line, or the error's message, are delivered on the main thread.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(String filePath, ServiceListener listener) {
        GeneralBasicParams param = new GeneralBasicParams();
        param.setImageFile(new File(filePath));
        // Created on the caller's thread but bound to the main looper, so its posts run on the UI
        // thread whatever thread the SDK calls back on.
        Handler main = new Handler(Looper.getMainLooper());
        OCR.getInstance().recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                for (WordSimple word : result.getWordList()) {
                    // A newline goes only between entries, so two words "A" and "B" give "A\nB"
                    // with no trailing newline, and no words give an empty string.
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(word.getWords());
                }
                main.post(() -> listener.onResult(sb.toString()));
            }

            @Override
            public void onError(OCRError error) {
                // Errors come through the same listener method as results, so the listener gets
                // the error message as if it were recognised text.
                main.post(() -> listener.onResult(error.getMessage()));
            }
        });
    }
}
