package com.rallerex.storage.util;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.db.UploadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.OkUpload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.upload.UploadListener;
import com.lzy.okserver.upload.UploadTask;
import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.DownloadModel;
import com.rallerex.storage.bean.UploadModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queues box downloads (OkDownload) and uploads (OkUpload). Every task carries its model in
 * Progress.extra1 and reports to the registered TransferListeners. The tasks that OkServer kept
 * from a former run of the app are taken up again (not started) when this is first used.
 */
public class TransferManager {
    private static TransferManager instance;

    private final List<TransferListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private TransferManager() {
        for (DownloadTask task : OkDownload.restore(DownloadManager.getInstance().getAll())) {
            task.register(downloadListener);
        }
        for (UploadTask<?> task : OkUpload.restore(UploadManager.getInstance().getAll())) {
            ((UploadTask<String>) task).register(uploadListener);
        }
    }

    public void addListener(TransferListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(listener);
    }

    /**
     * The file goes to the download folder under its own name; a download already queued for
     * the same file id is started again instead of added twice.
     */
    public void startDownload(DownloadModel model) {
        DownloadTask task = OkDownload.request("download_" + model.getFileId(), OkGo.<File>get(model.getDownloadFileUrl()))
                .folder(AppPrefs.getDownloadPath(RalleRexApplication.appContext))
                .fileName(model.getName())
                .extra1(model)
                .save()
                .register(downloadListener);
        task.start();
        notifyQueueChanged();
    }

    public void startDownloads(List<DownloadModel> models) {
        for (DownloadModel model : models) {
            startDownload(model);
        }
    }

    public void startUpload(UploadModel model, Context context) {
        List<UploadModel> models = new ArrayList<>();
        models.add(model);
        startUploads(models, false, context);
    }

    /**
     * backup true sends the files to the photo backup (/photos/upload_v2), false into the box
     * folder named by each model's remote path (/files/upload_v2). Each goes as one multipart
     * POST of the model's fields and the file. A local file already queued is not added again;
     * one sent before goes again as a new task, beside the finished one.
     */
    public void startUploads(List<UploadModel> models, boolean backup, Context context) {
        String url = backup ? ApiUrls.getUploadPhotoUrl() : ApiUrls.getUploadFileUrl();
        for (UploadModel model : models) {
            PostRequest<String> request = OkGo.<String>post(url)
                    .params("path", model.getRemotePath())
                    .params("file_name", model.getName())
                    .params("file_type", String.valueOf(model.getFileType()))
                    .params("file_size", String.valueOf(model.getFileSize()))
                    .params("modify_time", String.valueOf(model.getModifyTime()))
                    .params("allow_repeat", String.valueOf(model.getAllowRepeat()))
                    .params("device_id", model.getDeviceId())
                    .params("local_id", model.getLocalId());
            if (model.getData() != null) {
                request.params("meta", model.getData().toString());
            }
            request.params("file", new File(model.getPath()));
            String tag = "upload_" + model.getPath() + "_" + model.getRemotePath();
            UploadTask<?> sent = OkUpload.getInstance().getTask(tag);
            if (sent != null && sent.progress.status == Progress.FINISH) {
                tag += "_" + System.currentTimeMillis();
            }
            OkUpload.request(tag, request)
                    .extra1(model)
                    .save()
                    .register(uploadListener)
                    .start();
        }
        notifyQueueChanged();
    }

    private final DownloadListener downloadListener = new DownloadListener(TAG) {
        @Override
        public void onStart(Progress progress) {
            notifyStarted(progress);
        }

        @Override
        public void onProgress(Progress progress) {
            notifyProgress(progress);
        }

        @Override
        public void onError(Progress progress) {
            notifyFailed(progress);
        }

        @Override
        public void onFinish(File file, Progress progress) {
            notifyFinished(progress);
        }

        @Override
        public void onRemove(Progress progress) {
            notifyQueueChanged();
        }
    };

    private final UploadListener<String> uploadListener = new UploadListener<String>(TAG) {
        @Override
        public void onStart(Progress progress) {
            notifyStarted(progress);
        }

        @Override
        public void onProgress(Progress progress) {
            notifyProgress(progress);
        }

        @Override
        public void onError(Progress progress) {
            notifyFailed(progress);
        }

        @Override
        public void onFinish(String result, Progress progress) {
            notifyFinished(progress);
        }

        @Override
        public void onRemove(Progress progress) {
            notifyQueueChanged();
        }
    };

    /** Downloads not yet finished, in the order they were queued. */
    public List<DownloadTask> getDownloadTasks() {
        List<DownloadTask> tasks = new ArrayList<>();
        for (DownloadTask task : downloadTasks()) {
            if (task.progress.status != Progress.FINISH) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Finished downloads. */
    public List<DownloadTask> getDownloadHistory() {
        List<DownloadTask> tasks = new ArrayList<>();
        for (DownloadTask task : downloadTasks()) {
            if (task.progress.status == Progress.FINISH) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Uploads not yet finished, in the order they were queued. */
    public List<UploadTask<?>> getUploadTasks() {
        List<UploadTask<?>> tasks = new ArrayList<>();
        for (UploadTask<?> task : uploadTasks()) {
            if (task.progress.status != Progress.FINISH) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Finished uploads. */
    public List<UploadTask<?>> getUploadHistory() {
        List<UploadTask<?>> tasks = new ArrayList<>();
        for (UploadTask<?> task : uploadTasks()) {
            if (task.progress.status == Progress.FINISH) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public Map<String, UploadTask<?>> getUploadTaskMap() {
        return OkUpload.getInstance().getTaskMap();
    }

    public boolean hasActiveDownloads() {
        for (DownloadTask task : downloadTasks()) {
            if (isActive(task.progress)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActiveUploads() {
        for (UploadTask<?> task : uploadTasks()) {
            if (isActive(task.progress)) {
                return true;
            }
        }
        return false;
    }

    public void pauseDownloads() {
        for (DownloadTask task : downloadTasks()) {
            task.pause();
        }
    }

    public void resumeDownloads() {
        for (DownloadTask task : downloadTasks()) {
            task.start();
        }
    }

    public void pauseUploads() {
        for (UploadTask<?> task : uploadTasks()) {
            task.pause();
        }
    }

    public void resumeUploads() {
        for (UploadTask<?> task : uploadTasks()) {
            task.start();
        }
    }

    public void pauseAll() {
        pauseDownloads();
        pauseUploads();
    }

    public void resumeAll() {
        resumeDownloads();
        resumeUploads();
    }

    /** Stops and forgets every task, as on logout. */
    public void releaseResources() {
        for (DownloadTask task : downloadTasks()) {
            task.remove();
        }
        for (UploadTask<?> task : uploadTasks()) {
            task.remove();
        }
    }

    private static final String TAG = "TransferManager";

    private static boolean isActive(Progress progress) {
        return progress.status == Progress.LOADING || progress.status == Progress.WAITING;
    }

    private List<DownloadTask> downloadTasks() {
        synchronized (OkDownload.getInstance().getTaskMap()) {
            return new ArrayList<>(OkDownload.getInstance().getTaskMap().values());
        }
    }

    private List<UploadTask<?>> uploadTasks() {
        synchronized (OkUpload.getInstance().getTaskMap()) {
            return new ArrayList<>(OkUpload.getInstance().getTaskMap().values());
        }
    }

    private void notifyQueueChanged() {
        for (TransferListener listener : listeners) {
            listener.onQueueChanged();
        }
    }

    private void notifyStarted(Progress progress) {
        for (TransferListener listener : listeners) {
            listener.onStarted(progress);
        }
    }

    private void notifyProgress(Progress progress) {
        if (progress.status == Progress.PAUSE) {
            for (TransferListener listener : listeners) {
                listener.onStopped(progress);
            }
        }
    }

    private void notifyFinished(Progress progress) {
        for (TransferListener listener : listeners) {
            listener.onFinished(progress);
        }
    }

    private void notifyFailed(Progress progress) {
        for (TransferListener listener : listeners) {
            listener.onFailed(progress);
        }
    }

    /**
     * Transfer events; they arrive on the main thread, onQueueChanged also on the thread that
     * queued the transfers.
     */
    public interface TransferListener {
        void onQueueChanged();

        void onStarted(Progress progress);

        void onFinished(Progress progress);

        void onStopped(Progress progress);

        void onFailed(Progress progress);
    }
}
