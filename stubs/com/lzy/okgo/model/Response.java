package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's model.Response (com.lzy.okgo, not served by Maven Central): the result a
 * callback receives, holding the converted body or the failure.
 */
public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
