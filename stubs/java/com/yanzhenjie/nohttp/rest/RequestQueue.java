// Stand-in for NoHttp (not served here): runs requests on a pool of worker threads and delivers
// onStart, onSucceed/onFailed and onFinish on the main thread (Handler on the main looper).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Worker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;

public class RequestQueue {
    private final ExecutorService executor;
    private volatile boolean stopped;

    public RequestQueue(int threadPoolSize) {
        executor = Worker.pool(threadPoolSize, "NoHttp-request");
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        if (stopped) {
            return;
        }
        executor.execute(() -> {
            Worker.onMain(() -> {
                if (!stopped) {
                    listener.onStart(what);
                }
            });
            Response<T> response = execute(request);
            Worker.onMain(() -> {
                if (stopped) {
                    return;
                }
                if (response.getException() == null) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    /** Ends the workers; requests not yet answered are dropped without callbacks. */
    public void stop() {
        stopped = true;
        executor.shutdownNow();
    }

    /** A failed connection or a status outside 2xx gives a response without result and with an exception. */
    private static <T> Response<T> execute(Request<T> request) {
        int code = -1;
        HttpURLConnection connection = null;
        try {
            connection = request.connect();
            code = connection.getResponseCode();
            Headers headers = new Headers(connection.getHeaderFields());
            if (code < 200 || code >= 300) {
                return new Response<>(code, null, request.getTag(),
                        new IOException("HTTP " + code + " for " + request.url()));
            }
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            return new Response<>(code, request.parseResponse(headers, body), request.getTag(), null);
        } catch (Exception e) {
            return new Response<>(code, null, request.getTag(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
