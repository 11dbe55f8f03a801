// Stand-in for NoHttp (not served here): the outcome of one request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int responseCode;
    private final T result;
    private final Object tag;
    private final Exception exception;

    public Response(int responseCode, T result, Object tag, Exception exception) {
        this.responseCode = responseCode;
        this.result = result;
        this.tag = tag;
        this.exception = exception;
    }

    /** The parsed body; null when the request failed. */
    public T get() {
        return result;
    }

    public Object getTag() {
        return tag;
    }

    public Exception getException() {
        return exception;
    }

    /** The HTTP status, or -1 when no response arrived. */
    public int responseCode() {
        return responseCode;
    }
}
