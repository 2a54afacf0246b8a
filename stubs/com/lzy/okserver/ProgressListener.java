package com.lzy.okserver;

import com.lzy.okgo.model.Progress;

/**
 * Stand-in for OkServer's ProgressListener (com.lzy.okserver, not served by Maven Central): the
 * callbacks a transfer task makes on the main thread.
 */
public interface ProgressListener<T> {

    void onStart(Progress progress);

    void onProgress(Progress progress);

    void onError(Progress progress);

    void onFinish(T t, Progress progress);

    void onRemove(Progress progress);
}
