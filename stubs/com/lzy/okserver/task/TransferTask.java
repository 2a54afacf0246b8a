package com.lzy.okserver.task;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.BaseDao;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.ProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;

/**
 * Part of the OkServer stand-in (not served by Maven Central): what DownloadTask and UploadTask
 * share. A task runs one HTTP call on a small thread pool with OkGo's client, keeps its Progress
 * (saved again on each change once the task is saved) and tells its listeners on the main thread.
 * start() runs a task that is new, paused or failed; pause() stops a waiting or running one.
 */
public abstract class TransferTask<T> implements Runnable {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Progress progress;
    private final Map<Object, ProgressListener<T>> listeners = new LinkedHashMap<>();
    private volatile Call call;
    private long lastRefreshTime;
    private long lastRefreshSize;

    protected TransferTask(String tag, Request<?> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.request = request;
    }

    /** A task taken up again from its saved progress. */
    protected TransferTask(Progress progress) {
        this.progress = progress;
    }

    protected void addListener(Object tag, ProgressListener<T> listener) {
        synchronized (listeners) {
            listeners.put(tag, listener);
        }
    }

    protected void removeListener(Object tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    public void start() {
        synchronized (this) {
            int status = progress.status;
            if (status != Progress.NONE && status != Progress.PAUSE && status != Progress.ERROR) {
                return;
            }
            progress.status = Progress.WAITING;
            progress.exception = null;
        }
        dao().update(progress);
        post(l -> l.onStart(progress));
        EXECUTOR.execute(this);
    }

    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) {
                return;
            }
            progress.status = Progress.PAUSE;
            progress.speed = 0;
        }
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        dao().update(progress);
        post(l -> l.onProgress(progress));
    }

    /** Stops the task, forgets it and tells the listeners it is gone; the task forgets them afterwards. */
    public void remove() {
        pause();
        onRemoved();
        dao().delete(progress.tag);
        post(l -> l.onRemove(progress));
        MAIN.post(() -> {
            synchronized (listeners) {
                listeners.clear();
            }
        });
    }

    /** Where the task's progress is saved. */
    protected abstract BaseDao dao();

    /** Called by remove() so the task can leave its task map. */
    protected abstract void onRemoved();

    /** Runs the transfer on the worker thread and returns its result. */
    protected abstract T transfer() throws IOException;

    /**
     * The call for the request, cancelled at once when the task was paused meanwhile. It has a
     * connection of its own, closed when the call ends: OkHttp 3.14 keeps a connection whose call
     * was cancelled between connecting and sending in its pool with the socket closed, and a
     * later call that takes it retries on it without end.
     */
    protected Call newCall(okhttp3.Request request) {
        call = OkGo.getInstance().getOkHttpClient().newBuilder()
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .build()
                .newCall(request);
        if (!isRunning()) {
            call.cancel();
        }
        return call;
    }

    /**
     * Throws once the task is no longer running; its call is cancelled first, so that its
     * connection, left in the middle of a request, is not used again.
     */
    protected void checkRunning() throws IOException {
        if (!isRunning()) {
            Call running = call;
            if (running != null) {
                running.cancel();
            }
            throw new IOException("paused");
        }
    }

    protected boolean isRunning() {
        return progress.status == Progress.LOADING;
    }

    /** Records the bytes moved so far and tells the listeners (and saves) at most every 300 ms. */
    protected void updateProgress(long current, long total) {
        progress.currentSize = current;
        progress.totalSize = total;
        progress.fraction = total > 0 ? (float) current / total : 0;
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime >= 300 || current == total) {
            long elapsed = Math.max(now - lastRefreshTime, 1);
            progress.speed = (current - lastRefreshSize) * 1000 / elapsed;
            lastRefreshTime = now;
            lastRefreshSize = current;
            dao().update(progress);
            post(l -> l.onProgress(progress));
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (progress.status != Progress.WAITING) {
                return;
            }
            progress.status = Progress.LOADING;
        }
        lastRefreshTime = System.currentTimeMillis();
        lastRefreshSize = progress.currentSize;
        try {
            final T result = transfer();
            synchronized (this) {
                if (progress.status != Progress.LOADING) {
                    return;
                }
                progress.status = Progress.FINISH;
                progress.fraction = 1;
                progress.speed = 0;
            }
            dao().update(progress);
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(result, progress));
        } catch (Exception e) {
            synchronized (this) {
                if (progress.status != Progress.LOADING) {
                    return;
                }
                progress.status = Progress.ERROR;
                progress.speed = 0;
                progress.exception = e;
            }
            dao().update(progress);
            post(l -> l.onProgress(progress));
            post(l -> l.onError(progress));
        } finally {
            call = null;
        }
    }

    private interface Event<T> {
        void send(ProgressListener<T> listener);
    }

    private void post(final Event<T> event) {
        MAIN.post(() -> {
            List<ProgressListener<T>> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners.values());
            }
            for (ProgressListener<T> listener : copy) {
                event.send(listener);
            }
        });
    }
}
