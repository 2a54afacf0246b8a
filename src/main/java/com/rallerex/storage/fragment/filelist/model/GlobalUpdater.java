/*
 * Pulls file records that changed since the highest version held in the local database, page by
 * page from the server, and stores them in one batch. All work runs on a single worker thread;
 * startUpdate replaces a still-queued task with a new one, while startSilentUpdate skips when a
 * task is already running. When a task ends, the caller passed to startUpdate is told directly on
 * the worker thread and every registered listener is told on the main thread.
 */
package com.rallerex.storage.fragment.filelist.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ProtocolCodec;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 使用单线程的线程池
 * 只保持最新的更新
 */
public class GlobalUpdater {
    private Set<UpdateCallback> listeners;
    /**
     * One core and one maximum thread with an unbounded queue, so tasks run strictly one after
     * another and extra ones wait.
     */
    private ThreadPoolExecutor executor;
    /**
     * The most recently submitted task, kept so startUpdate can take it out of the queue if it has
     * not started yet.
     */
    private Runnable pendingTask;
    private Handler handler = new Handler(Looper.getMainLooper());

    private GlobalUpdater() {
        executor = new ThreadPoolExecutor(1, 1, 30,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public static GlobalUpdater getInstance() {
        return SingletonHolder.instance;
    }

    private synchronized void notifyListeners(boolean isSuccess, String message, int fileCount) {
        if (listeners != null) {
            // Iterates over a copy so listeners added or removed later do not disturb the loop;
            // each callback is posted to the main looper rather than called here.
            for (final UpdateCallback callback : new HashSet<>(listeners)) {
                handler.post(() -> {
                    if (isSuccess)
                        callback.onUpdateFinished(fileCount);
                    else
                        callback.onUpdateFailed(message);
                });
            }
        }
    }

    public void startUpdate(UpdateCallback callback) {
        // remove only succeeds while the task is still queued; if pendingTask is the one already
        // running it keeps running and the new task waits behind it.
        if (executor.getActiveCount() > 0) {// 如果线程池中有正在执行的任务
            executor.remove(pendingTask);   // 移除请求中的任务
        }
        pendingTask = new UpdateTask(false, callback);
        executor.execute(pendingTask);
    }

    public void startSilentUpdate(boolean needNotify) {
        // A silent refresh is dropped rather than queued while any task is active.
        if (executor.getActiveCount() > 0) {
            return;
        }
        pendingTask = new UpdateTask(needNotify);
        executor.execute(pendingTask);
    }

    public synchronized void addListener(UpdateCallback listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(UpdateCallback listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private static class SingletonHolder {
        private static final GlobalUpdater instance = new GlobalUpdater();
    }

    public interface UpdateCallback {
        void onUpdateFinished(int fileCount);

        void onUpdateFailed(String errorMessage);
    }

    private class UpdateTask implements Runnable {
        private UpdateCallback listener;
        private boolean silent;

        UpdateTask(boolean silent) {
            this.silent = silent;
        }

        UpdateTask(boolean silent, UpdateCallback listener) {
            this.silent = silent;
            this.listener = listener;
        }

        /**
         * Recurses once per page, using the version of the last bean in a page as the next
         * generation. With count 10000, pages of 10000 and 3000 leave 13000 beans in the cache and
         * then save them all in one call; nothing is saved until a short or empty page arrives.
         */
        private void fetchFiles(List<FileBean> fileSaveCache, long version, int count) throws IOException {
            String reqUrl = Uri.parse(ApiUrls.getFetchDiffFileInfoUrl()).buildUpon()
                    .appendQueryParameter("generation", String.valueOf(version))
                    .appendQueryParameter("count", String.valueOf(count)).toString();
            Response response = HttpUtil.execute(new Request.Builder().url(reqUrl).build());
            if (response != null && response.isSuccessful()) {
                List<FileBean> readFileBeans = ProtocolCodec.parseFileList(response.body().bytes());
                if (!readFileBeans.isEmpty()) {
                    fileSaveCache.addAll(readFileBeans);
                    if (readFileBeans.size() < count) {//列表已取完
                        StorageDatabase.getInstance().saveFiles(fileSaveCache);
                        return;
                    }
                    FileBean max = readFileBeans.get(readFileBeans.size() - 1);
                    Log.d("GlobalUpdater:devuser", "max file id" + max.getFileId());
                    fetchFiles(fileSaveCache, max.getVersion(), count);
                } else if (!fileSaveCache.isEmpty()) {//列表已取完
                    StorageDatabase.getInstance().saveFiles(fileSaveCache);
                }
            } else if (response != null) {
                response.close();
            }
        }

        @Override
        public void run() {
            Log.d("GlobalUpdater:devuser", "---------全局更新文件开始---------");
            long startTime = System.currentTimeMillis();
            List<FileBean> fileSaveCache = new ArrayList<>();
            long version = StorageDatabase.getInstance().getMaxFileVersion();
            int limit = 10000;
            try {
                fetchFiles(fileSaveCache, version, limit);
                if (null != listener) {
                    listener.onUpdateFinished(fileSaveCache.size());
                }
                notifyListeners(true, null, fileSaveCache.size());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                if (null != listener) {
                    listener.onUpdateFailed("更新全局文件时异常");
                }
                notifyListeners(false, "更新全局文件时异常", 0);
            }

            // Set after both the success and the failure path, since it sits outside the try.
            AppPrefs.setDownloadAllFile(RalleRexApplication.appContext, true);
            Log.d("GlobalUpdater:devuser", "---------全局更新文件结束---------" + " 更新文件总数 : " + fileSaveCache.size() + " 耗时 : " + (System.currentTimeMillis() - startTime));
        }
    }
}
