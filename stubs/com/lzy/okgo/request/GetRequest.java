package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

/**
 * Stand-in for OkGo's request.GetRequest (com.lzy.okgo, not served by Maven Central): one GET on
 * OkGo's client, tagged so OkGo.cancelTag can stop it (a cancelled call reports nothing), whose
 * body a FileCallback saves to a file, or which a download task sends.
 */
public class GetRequest<T> extends Request<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public GetRequest(String url) {
        super(url);
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public okhttp3.Request generateRequest() {
        return new okhttp3.Request.Builder().url(url).tag(tag).build();
    }

    public void execute(final FileCallback callback) {
        OkGo.getInstance().getOkHttpClient().newCall(generateRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                MAIN.post(() -> callback.onError(new Response<File>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File file = save(response, callback);
                    MAIN.post(() -> callback.onSuccess(new Response<>(file, null)));
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        MAIN.post(() -> callback.onError(new Response<File>(null, e)));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private File save(okhttp3.Response response, FileCallback callback) throws IOException {
        String name = callback.getDestFileName();
        if (name == null) {
            String disposition = response.header("Content-Disposition");
            int i = disposition == null ? -1 : disposition.indexOf("filename=");
            name = i >= 0 ? disposition.substring(i + 9).replace("\"", "") : url.substring(url.lastIndexOf('/') + 1);
        }
        File dir = new File(callback.getDestFileDir());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        ResponseBody body = response.body();
        Progress progress = new Progress();
        progress.url = url;
        progress.folder = dir.getAbsolutePath();
        progress.fileName = name;
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = body.contentLength();
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress.currentSize += read;
                progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                final Progress snapshot = copy(progress);
                MAIN.post(() -> callback.downloadProgress(snapshot));
            }
        }
        return file;
    }

    private static Progress copy(Progress p) {
        Progress c = new Progress();
        c.url = p.url;
        c.folder = p.folder;
        c.fileName = p.fileName;
        c.filePath = p.filePath;
        c.totalSize = p.totalSize;
        c.currentSize = p.currentSize;
        c.fraction = p.fraction;
        return c;
    }
}
