package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's request.PostRequest (com.lzy.okgo, not served by Maven Central): a POST of
 * text fields and files, sent as one multipart/form-data body in the order the fields were added.
 */
public class PostRequest<T> extends Request<T> {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    /** Field name -> path of the file sent under it. */
    private final LinkedHashMap<String, String> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file.getAbsolutePath());
        return this;
    }

    @Override
    public okhttp3.Request generateRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : files.entrySet()) {
            File file = new File(e.getValue());
            body.addFormDataPart(e.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return new okhttp3.Request.Builder().url(url).tag(tag).post(body.build()).build();
    }
}
