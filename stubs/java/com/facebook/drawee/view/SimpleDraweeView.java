// Stand-in for Fresco's SimpleDraweeView (Fresco is a native renderer, not run here): an ImageView
// that fetches http(s) images on a background thread and shows the decoded bitmap on the main
// thread; "res:" URIs name a drawable id, other URIs go to ImageView.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleDraweeView extends ImageView {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "SimpleDraweeView-loader");
        thread.setDaemon(true);
        return thread;
    });

    /** The URI last asked for; a late image of an earlier URI (recycled row) is dropped. */
    private Uri current;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(Uri uri) {
        current = uri;
        if (uri == null) {
            setImageDrawable(null);
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            setImageDrawable(null);
            // Each call downloads the image again, with no memory or disk cache, unlike Fresco's
            // image pipeline.
            LOADER.execute(() -> {
                Bitmap bitmap = fetch(uri);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (uri.equals(current)) {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            });
        } else if ("res".equalsIgnoreCase(scheme)) {
            try {
                setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            } catch (RuntimeException e) {
                setImageDrawable(null);
            }
        } else {
            super.setImageURI(uri);
        }
    }

    private static Bitmap fetch(Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // A failed download leaves the view empty, whereas Fresco shows its failure image when
            // one is set in the hierarchy.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                byte[] bytes = out.toByteArray();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
