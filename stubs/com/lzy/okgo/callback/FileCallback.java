package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Stand-in for OkGo's callback.FileCallback (com.lzy.okgo, not served by Maven Central): saves a
 * GET response into destFileDir/destFileName. A null name takes the server's file name or the
 * last part of the URL. Its methods are called on the main thread.
 */
public abstract class FileCallback {

    final String destFileDir;
    final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public String getDestFileDir() {
        return destFileDir;
    }

    public String getDestFileName() {
        return destFileName;
    }

    public void downloadProgress(Progress progress) {
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }
}
