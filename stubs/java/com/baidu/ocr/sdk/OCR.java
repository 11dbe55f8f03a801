// Stand-in for the Baidu OCR SDK (not served here). There is no OCR cloud here: the access token is
// granted to whoever asks, and a picture's words are the lines of the transcript "<picture>.txt"
// lying beside it; a picture without one is the cloud's error 216630. Answers come on a worker
// thread, as network replies do.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class OCR {
    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        new Thread(() -> listener.onResult(new AccessToken())).start();
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            File transcript = new File(params.getImageFile().getPath() + ".txt");
            List<WordSimple> words = new ArrayList<>();
            try {
                if (params.getImageFile().isFile() && transcript.isFile())
                    for (String line : new String(Files.readAllBytes(transcript.toPath()), StandardCharsets.UTF_8).split("\n"))
                        if (!line.trim().isEmpty())
                            words.add(new WordSimple(line.trim()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (words.isEmpty())
                listener.onError(new OCRError(216630, "recognize error"));
            else
                listener.onResult(new GeneralResult(words));
        }).start();
    }
}
