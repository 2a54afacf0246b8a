package com.lzy.okserver;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.upload.UploadTask;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Stand-in for OkServer's OkUpload (not served by Maven Central): makes upload tasks on OkGo's
 * client and keeps the saved ones by tag, in the order they were saved.
 */
public class OkUpload {

    private static final OkUpload INSTANCE = new OkUpload();

    private final Map<String, UploadTask<?>> taskMap = Collections.synchronizedMap(new LinkedHashMap<String, UploadTask<?>>());

    public static OkUpload getInstance() {
        return INSTANCE;
    }

    /** A task for the request; a task already saved under the tag is returned instead. */
    @SuppressWarnings("unchecked")
    public static <T> UploadTask<T> request(String tag, Request request) {
        UploadTask<T> task = (UploadTask<T>) INSTANCE.getTask(tag);
        return task != null ? task : new UploadTask<T>(tag, OkGo.getInstance().getOkHttpClient(), request);
    }

    public UploadTask<?> getTask(String tag) {
        return taskMap.get(tag);
    }

    public Map<String, UploadTask<?>> getTaskMap() {
        return taskMap;
    }

    public void addTask(String tag, UploadTask<?> task) {
        taskMap.put(tag, task);
    }

    public UploadTask<?> removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
