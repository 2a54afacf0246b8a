package com.lzy.okserver;

import com.lzy.okgo.db.UploadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.upload.UploadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for OkServer's OkUpload (not served by Maven Central): makes upload tasks and keeps
 * the saved ones by tag, in the order they were saved; restore() takes up the tasks a former run
 * of the app saved.
 */
public class OkUpload {

    private static OkUpload instance;

    private final Map<String, UploadTask<?>> taskMap = Collections.synchronizedMap(new LinkedHashMap<String, UploadTask<?>>());

    public static synchronized OkUpload getInstance() {
        if (instance == null) {
            instance = new OkUpload();
        }
        return instance;
    }

    /** A task for the request; a task already saved under the tag is returned instead. */
    @SuppressWarnings("unchecked")
    public static <T> UploadTask<T> request(String tag, PostRequest<T> request) {
        UploadTask<T> task = (UploadTask<T>) getInstance().getTask(tag);
        return task != null ? task : new UploadTask<T>(tag, request);
    }

    /**
     * Tasks for saved progress whose tag has no task yet, put into the task map. A task that was
     * waiting or running when the app ended is not running now: it comes back as not started.
     */
    public static List<UploadTask<?>> restore(List<Progress> saved) {
        List<UploadTask<?>> tasks = new ArrayList<>();
        for (Progress progress : saved) {
            if (getInstance().getTask(progress.tag) == null) {
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.NONE;
                    UploadManager.getInstance().update(progress);
                }
                UploadTask<?> task = new UploadTask<>(progress);
                getInstance().addTask(progress.tag, task);
                tasks.add(task);
            }
        }
        return tasks;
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
