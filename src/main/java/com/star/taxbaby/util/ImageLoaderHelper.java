/*
 * A lazily created singleton holds a three-thread pool, a main-thread Handler and a weak map from
 * each view to the URL it last asked for. loadImage records that URL, then downloads and decodes
 * on the pool. It posts the result to the main thread, where it is applied only if the map still
 * holds that URL for the view.
 */
package com.star.taxbaby.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from a URL into an ImageView: download and decode on a worker thread, show on
 * the main thread. A view that was given a newer URL meanwhile (recycled list rows) keeps that one.
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper helper;
    /**
     * At most three downloads run at once, and further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a dropped view leave the map, and every access synchronizes on the map itself.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    private ImageLoaderHelper() {
    }

    public static synchronized ImageLoaderHelper getImageLoaderHelper() {
        if (helper == null) {
            helper = new ImageLoaderHelper();
        }
        return helper;
    }

    public void loadImage(String url, ImageView view) {
        if (url == null || view == null) {
            return;
        }
        synchronized (pending) {
            // A later call for the same view overwrites this URL, which makes any earlier download
            // for it stale.
            pending.put(view, url);
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.e("ImageLoaderHelper", url + ": " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            Bitmap result = bitmap;
            mainHandler.post(() -> {
                synchronized (pending) {
                    // This result is stale if the view now waits for another URL, or if another
                    // load of the same URL already finished and removed the entry.
                    if (!url.equals(pending.get(view))) {
                        return;
                    }
                    pending.remove(view);
                }
                // A failed load still clears the pending entry but leaves the view's current image
                // as it is.
                if (result != null) {
                    view.setImageBitmap(result);
                }
            });
        });
    }
}
