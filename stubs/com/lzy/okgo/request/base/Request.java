package com.lzy.okgo.request.base;

import java.io.Serializable;

/**
 * Stand-in for OkGo's request.base.Request (com.lzy.okgo, not served by Maven Central): a request
 * kept as plain data, so that a transfer task saved with its Progress can be sent again after the
 * app restarts. The tag is not kept.
 */
public abstract class Request<T> implements Serializable {

    protected final String url;
    protected transient Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The OkHttp request to send, built anew on each call. */
    public abstract okhttp3.Request generateRequest();
}
