// Stand-in for NoHttp (not served here): what string and download requests share: URL, method,
// parameters, tag, and opening the connection over HttpURLConnection.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.tools.LinkedMultiValueMap;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BasicRequest {
    /**
     * Both timeouts are fixed here, while NoHttp lets each request set its own connect and read
     * timeouts.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final String url;
    private final RequestMethod method;
    private final MultiValueMap<String, Object> params = new LinkedMultiValueMap<>();
    private Object tag;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return params;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** A null value is not sent. */
    public void add(String key, String value) {
        if (value != null) {
            params.add(key, value);
        }
    }

    public void add(String key, int value) {
        params.add(key, Integer.toString(value));
    }

    public void add(String key, long value) {
        params.add(key, Long.toString(value));
    }

    public void add(String key, Binary value) {
        if (value != null) {
            params.add(key, value);
        }
    }

    /**
     * Opens the connection and sends the request: GET carries the parameters in the query string,
     * POST as a urlencoded form, or as multipart/form-data once a Binary was added.
     */
    public HttpURLConnection connect() throws IOException {
        String target = url;
        if (method == RequestMethod.GET) {
            String query = encodeForm();
            if (!query.isEmpty()) {
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method.name());
        connection.setInstanceFollowRedirects(true);
        if (method == RequestMethod.POST) {
            connection.setDoOutput(true);
            if (hasBinary()) {
                writeMultipart(connection);
            } else {
                byte[] body = encodeForm().getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
        }
        return connection;
    }

    private boolean hasBinary() {
        for (String key : params.keySet()) {
            for (Object value : params.getValues(key)) {
                if (value instanceof Binary) {
                    return true;
                }
            }
        }
        return false;
    }

    private String encodeForm() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            for (Object value : params.getValues(key)) {
                if (value instanceof String) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode((String) value, "UTF-8"));
                }
            }
        }
        return builder.toString();
    }

    /** The length is computed first, because the server reads Content-Length (no chunked body). */
    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "----NoHttpBoundary" + UUID.randomUUID().toString().replace("-", "");
        List<Object> parts = new ArrayList<>();
        long length = 0;
        for (String key : params.keySet()) {
            for (Object value : params.getValues(key)) {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                StringBuilder h = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(key).append('"');
                if (value instanceof Binary) {
                    Binary binary = (Binary) value;
                    h.append("; filename=\"").append(binary.getFileName()).append("\"\r\n")
                            .append("Content-Type: ").append(binary.getMimeType()).append("\r\n\r\n");
                    head.write(h.toString().getBytes("UTF-8"));
                    parts.add(head.toByteArray());
                    parts.add(binary);
                    length += head.size() + binary.getLength();
                } else {
                    h.append("\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n");
                    head.write(h.toString().getBytes("UTF-8"));
                    head.write(String.valueOf(value).getBytes("UTF-8"));
                    parts.add(head.toByteArray());
                    length += head.size();
                }
                parts.add("\r\n".getBytes("UTF-8"));
                length += 2;
            }
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        parts.add(end);
        length += end.length;

        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(length);
        try (OutputStream out = connection.getOutputStream()) {
            for (Object part : parts) {
                if (part instanceof Binary) {
                    ((Binary) part).writeTo(out);
                } else {
                    out.write((byte[]) part);
                }
            }
        }
    }
}
