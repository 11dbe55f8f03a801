// Stand-in for the Baidu OCR camera UI (not served here): no camera here, so it "takes" the picture
// named by the system property ocr.camera.source (copied to the output path, with the transcript
// "<picture>.txt" lying beside it, which the OCR SDK stand-in reads), else writes a small white PNG
// there, and returns RESULT_OK with the content type.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String output = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        String contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        try {
            if (output == null) {
                throw new IOException("no " + KEY_OUTPUT_FILE_PATH);
            }
            File out = new File(output);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            String source = System.getProperty("ocr.camera.source");
            try (OutputStream os = new FileOutputStream(out)) {
                if (source != null && new File(source).isFile()) {
                    try (InputStream in = new FileInputStream(source)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                    }
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
            }
            File transcript = new File(output + ".txt");
            transcript.delete();
            if (source != null && new File(source + ".txt").isFile()) {
                Files.copy(new File(source + ".txt").toPath(), transcript.toPath());
            }
            setResult(RESULT_OK, new Intent().putExtra(KEY_CONTENT_TYPE, contentType));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
