// Stand-in for NoHttp (not served here): a request whose result is the body as text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    /** The charset named in Content-Type, else UTF-8. */
    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        String charset = "UTF-8";
        String contentType = responseHeaders.getFirstValue("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring(8).replace("\"", "").trim();
                }
            }
        }
        try {
            return new String(responseBody, Charset.forName(charset));
        } catch (RuntimeException e) {
            return new String(responseBody, Charset.forName("UTF-8"));
        }
    }
}
