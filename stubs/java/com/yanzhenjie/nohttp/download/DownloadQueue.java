// Stand-in for NoHttp (not served here): downloads files on worker threads and delivers the
// DownloadListener callbacks on the main thread (Handler on the main looper).
package com.yanzhenjie.nohttp.download;

import android.net.Uri;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Worker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;

public class DownloadQueue {
    private final ExecutorService executor;

    public DownloadQueue(int threadPoolSize) {
        executor = Worker.pool(threadPoolSize, "NoHttp-download");
    }

    /**
     * Nothing in this stub cancels a download, so onCancel is never called, unlike NoHttp, whose
     * queue can cancel queued or running downloads.
     */
    public void add(int what, DownloadRequest request, DownloadListener listener) {
        executor.execute(() -> {
            try {
                download(what, request, listener);
            } catch (Exception e) {
                Worker.onMain(() -> listener.onDownloadError(what, e));
            }
        });
    }

    /**
     * An existing file of the same name is kept and reported as finished unless deleteOld; the
     * body is written to a ".nohttp" temp file that is renamed when complete.
     */
    private static void download(int what, DownloadRequest request, DownloadListener listener) throws IOException {
        HttpURLConnection connection = request.connect();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // A status outside 2xx reaches onDownloadError as a plain IOException, whereas
                // NoHttp reports its own error types such as ServerError.
                throw new IOException("HTTP " + code + " for " + request.url());
            }
            Headers headers = new Headers(connection.getHeaderFields());
            File folder = new File(request.getFileDir());
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create folder " + folder);
            }
            File target = new File(folder, fileName(request, headers));
            if (target.exists()) {
                if (!request.isDeleteOld()) {
                    String path = target.getAbsolutePath();
                    Worker.onMain(() -> listener.onFinish(what, path));
                    return;
                }
                target.delete();
            }
            long allCount = connection.getContentLengthLong();
            // isResume is always false and rangeSize always 0, because a partial file is never
            // resumed.
            Worker.onMain(() -> listener.onStart(what, false, 0, headers, allCount));

            File temp = new File(folder, target.getName() + ".nohttp");
            long start = System.currentTimeMillis();
            long count = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long elapsed = Math.max(1, System.currentTimeMillis() - start);
                        long fileCount = count;
                        long speed = count * 1000 / elapsed;
                        Worker.onMain(() -> listener.onProgress(what, progress, fileCount, speed));
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot rename " + temp + " to " + target);
            }
            String path = target.getAbsolutePath();
            Worker.onMain(() -> listener.onFinish(what, path));
        } finally {
            connection.disconnect();
        }
    }

    /** The given name, else the filename of Content-Disposition, else the last segment of the URL path. */
    private static String fileName(DownloadRequest request, Headers headers) {
        if (request.getFileName() != null && !request.getFileName().isEmpty()) {
            return request.getFileName();
        }
        String disposition = headers.getFirstValue("Content-Disposition");
        if (disposition != null) {
            for (String part : disposition.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("filename=")) {
                    String name = new File(part.substring(9).replace("\"", "").trim()).getName();
                    if (!name.isEmpty()) {
                        return name;
                    }
                }
            }
        }
        String segment = Uri.parse(request.url()).getLastPathSegment();
        return segment == null || segment.isEmpty() ? Integer.toHexString(request.url().hashCode()) : segment;
    }
}
