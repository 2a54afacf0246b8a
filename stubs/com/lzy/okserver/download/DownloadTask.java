package com.lzy.okserver.download;

import com.lzy.okgo.db.BaseDao;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.TransferTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for OkServer's download.DownloadTask (not served by Maven Central): downloads one URL
 * into folder/fileName. A restarted task asks for the rest of what it had written with a Range
 * header and appends to it when the server answers 206.
 */
public class DownloadTask extends TransferTask<File> {

    public DownloadTask(String tag, GetRequest<File> request) {
        super(tag, request);
    }

    public DownloadTask(Progress progress) {
        super(progress);
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Puts the task into OkDownload's task map and saves its progress. */
    public DownloadTask save() {
        OkDownload.getInstance().addTask(progress.tag, this);
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        addListener(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        removeListener(tag);
    }

    @Override
    protected BaseDao dao() {
        return DownloadManager.getInstance();
    }

    @Override
    protected void onRemoved() {
        OkDownload.getInstance().removeTask(progress.tag);
    }

    @Override
    protected File transfer() throws IOException {
        File folder = new File(progress.folder);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        long start = progress.currentSize;
        if (start > 0 && (!file.exists() || file.length() < start)) {
            start = 0;
        }
        Request request = progress.request.generateRequest();
        Request ranged = start > 0 ? request.newBuilder().header("Range", "bytes=" + start + "-").build() : request;
        try (Response response = newCall(ranged).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            if (response.code() != 206) {
                start = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            long total = length < 0 ? -1 : start + length;
            long current = start;
            byte[] buffer = new byte[8192];
            if (start > 0) {
                try (RandomAccessFile kept = new RandomAccessFile(file, "rw")) {
                    kept.setLength(start);
                }
            }
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, start > 0)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    checkRunning();
                    out.write(buffer, 0, read);
                    current += read;
                    updateProgress(current, total);
                }
            }
            updateProgress(current, total < 0 ? current : total);
        }
        return file;
    }
}
