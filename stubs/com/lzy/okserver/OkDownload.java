package com.lzy.okserver;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.download.DownloadTask;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Stand-in for OkServer's OkDownload (not served by Maven Central): makes download tasks on
 * OkGo's client and keeps the saved ones by tag, in the order they were saved.
 */
public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** A task for the request; a task already saved under the tag is returned instead. */
    public static DownloadTask request(String tag, Request request) {
        DownloadTask task = INSTANCE.getTask(tag);
        return task != null ? task : new DownloadTask(tag, OkGo.getInstance().getOkHttpClient(), request);
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void addTask(String tag, DownloadTask task) {
        taskMap.put(tag, task);
    }

    public DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
