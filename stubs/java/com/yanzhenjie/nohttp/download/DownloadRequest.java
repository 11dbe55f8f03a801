// Stand-in for NoHttp (not served here): a request whose body is saved to a file.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest extends BasicRequest {
    private final String fileFolder;
    private final String fileName;
    private final boolean deleteOld;

    /** A null fileName is taken from the response or the URL. */
    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean deleteOld) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.deleteOld = deleteOld;
    }

    public String getFileDir() {
        return fileFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isDeleteOld() {
        return deleteOld;
    }
}
