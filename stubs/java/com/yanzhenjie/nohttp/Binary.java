// Stand-in for NoHttp (not served here): a file part of a multipart request.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.OutputStream;

public interface Binary {
    String getFileName();

    String getMimeType();

    long getLength();

    void writeTo(OutputStream out) throws IOException;
}
