package com.star.taxbaby.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The one file the camera screen writes its picture to and OCR reads back.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
