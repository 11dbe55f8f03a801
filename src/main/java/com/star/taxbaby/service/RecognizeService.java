package com.star.taxbaby.service;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * General text recognition of a picture. The Baidu OCR cloud is not available here, so this is a
 * plain stand-in: the text of the side-car file "&lt;filePath&gt;.txt" if there is one, else the
 * system property "ocr.result", else "". The result is delivered on the main thread.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(String filePath, ServiceListener listener) {
        String text = null;
        File side = new File(filePath + ".txt");
        if (side.isFile()) {
            try (InputStream in = new FileInputStream(side)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                text = out.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (text == null) {
            text = System.getProperty("ocr.result", "");
        }
        String result = text;
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }
}
