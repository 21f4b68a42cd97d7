/*
 * Carries a failed request's code and message to RequestCallback.onError. HttpClient fills it with
 * the server's JSON fields, the HTTP status, or -1 with the exception's message.
 */
package com.velviria.base.http.error;

/**
 * A failed request: code is the server's error code when the reply carries one ({"code": ...}),
 * else the HTTP status; -1 when no answer came at all (no connection, timeout).
 */
public class HttpError {
    public int code;
    public String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", message='" + message + "'}";
    }
}
