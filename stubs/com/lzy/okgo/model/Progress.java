package com.lzy.okgo.model;

import com.lzy.okgo.request.base.Request;

import java.io.Serializable;

/**
 * Stand-in for OkGo's model.Progress (com.lzy.okgo, not served by Maven Central): the state of one
 * download or upload. The status codes are the ones the app's transfer lists switch on: 5 running,
 * 3 waiting, 2 and 4 paused or not started, 1 failed, 0 finished. It is saved with its request,
 * so a transfer can be taken up again after the app restarts.
 */
public class Progress implements Serializable {

    public static final int FINISH = 0;
    public static final int ERROR = 1;
    public static final int PAUSE = 2;
    public static final int WAITING = 3;
    public static final int NONE = 4;
    public static final int LOADING = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public transient long speed;
    public int status = NONE;
    public long date = System.currentTimeMillis();
    public Request<?> request;
    public Serializable extra1;
    public transient Throwable exception;
}
