package com.lzy.okserver;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for OkServer's OkDownload (not served by Maven Central): makes download tasks and keeps
 * the saved ones by tag, in the order they were saved; restore() takes up the tasks a former run
 * of the app saved.
 */
public class OkDownload {

    private static OkDownload instance;

    private final Map<String, DownloadTask> taskMap = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** A task for the request; a task already saved under the tag is returned instead. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = getInstance().getTask(tag);
        return task != null ? task : new DownloadTask(tag, request);
    }

    /**
     * Tasks for saved progress whose tag has no task yet, put into the task map. A task that was
     * waiting or running when the app ended is not running now: it comes back as not started.
     */
    public static List<DownloadTask> restore(List<Progress> saved) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : saved) {
            if (getInstance().getTask(progress.tag) == null) {
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.NONE;
                    DownloadManager.getInstance().update(progress);
                }
                DownloadTask task = new DownloadTask(progress);
                getInstance().addTask(progress.tag, task);
                tasks.add(task);
            }
        }
        return tasks;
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
