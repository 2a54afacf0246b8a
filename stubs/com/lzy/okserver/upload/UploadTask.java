package com.lzy.okserver.upload;

import com.lzy.okgo.db.BaseDao;
import com.lzy.okgo.db.UploadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkUpload;
import com.lzy.okserver.task.TransferTask;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for OkServer's upload.UploadTask (not served by Maven Central): sends one request whose
 * body is counted as it is written, and finishes with the response body as a String.
 */
public class UploadTask<T> extends TransferTask<T> {

    public UploadTask(String tag, PostRequest<T> request) {
        super(tag, request);
    }

    public UploadTask(Progress progress) {
        super(progress);
    }

    public UploadTask<T> extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Puts the task into OkUpload's task map and saves its progress. */
    public UploadTask<T> save() {
        OkUpload.getInstance().addTask(progress.tag, this);
        UploadManager.getInstance().replace(progress);
        return this;
    }

    public UploadTask<T> register(UploadListener<T> listener) {
        addListener(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        removeListener(tag);
    }

    @Override
    protected BaseDao dao() {
        return UploadManager.getInstance();
    }

    @Override
    protected void onRemoved() {
        OkUpload.getInstance().removeTask(progress.tag);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T transfer() throws IOException {
        Request request = progress.request.generateRequest();
        final RequestBody body = request.body();
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        checkRunning();
                        super.write(source, byteCount);
                        written += byteCount;
                        updateProgress(written, total);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
        Request sent = request.newBuilder().method(request.method(), counted).build();
        try (Response response = newCall(sent).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + text);
            }
            return (T) text;
        }
    }
}
