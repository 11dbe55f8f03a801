// Stand-in for uCrop's crop screen (not served here): without user interaction it crops the
// centred region of the requested aspect ratio, scales it down to the maximum size, writes it to
// the destination (PNG if its name ends in .png, else JPEG) and returns RESULT_OK with the output
// Uri, or UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(input, output, request.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0),
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
            // Only the output Uri is returned, while uCrop's own result also carries the crop's
            // aspect ratio, width, height and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        // The activity finishes right after cropping, so it never returns RESULT_CANCELED, which
        // uCrop gives when the user leaves the crop screen.
        finish();
    }

    private void crop(Uri input, Uri output, float aspectX, float aspectY, int maxWidth, int maxHeight)
            throws IOException {
        if (input == null || output == null) {
            throw new IOException("缺少图片地址");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int width = bounds.outWidth, height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("无法读取图片");
        }
        // Centred region of the requested ratio (the whole picture when no ratio is given).
        int cropW = width, cropH = height;
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                cropW = Math.max(1, Math.round(height * aspectX / aspectY));
            } else {
                cropH = Math.max(1, Math.round(width * aspectY / aspectX));
            }
        }
        // Decode at the coarsest power-of-two sample that still covers the maximum size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxWidth > 0 && maxHeight > 0 && cropW / (options.inSampleSize * 2) >= maxWidth
                && cropH / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = open(input)) {
            // The picture is decoded without applying its EXIF orientation, which uCrop applies,
            // so a photo stored rotated comes out unrotated here.
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("无法读取图片");
        }
        float sx = decoded.getWidth() / (float) width, sy = decoded.getHeight() / (float) height;
        int w = Math.max(1, Math.min(decoded.getWidth(), Math.round(cropW * sx)));
        int h = Math.max(1, Math.min(decoded.getHeight(), Math.round(cropH * sy)));
        Bitmap cropped = Bitmap.createBitmap(decoded, (decoded.getWidth() - w) / 2, (decoded.getHeight() - h) / 2, w, h);
        // Scale down to fit within the maximum size, keeping the ratio.
        float factor = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            factor = Math.min(1f, Math.min(maxWidth / (float) cropped.getWidth(), maxHeight / (float) cropped.getHeight()));
        }
        Bitmap result = factor < 1f ? Bitmap.createScaledBitmap(cropped,
                Math.max(1, Math.round(cropped.getWidth() * factor)),
                Math.max(1, Math.round(cropped.getHeight() * factor)), true) : cropped;
        boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
        try (OutputStream out = openOutput(output)) {
            result.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片");
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("无法写入图片");
        }
        return out;
    }
}
