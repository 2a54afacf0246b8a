/*
 * Chooses between a remote and a local FileLoader and hands results back on the main thread.
 * loadFiles tries the remote source first and falls back to the local one when it fails or when
 * startLoading has raised the loading flag; only local results are sorted here, with the sort
 * order held by this object. Folder and query loads use the remote source alone and forward its
 * failures.
 */
package com.rallerex.storage.fragment.filelist.sort;

import android.os.Handler;
import android.os.Looper;

import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.sort.FileLoader.LoadCallback;
import com.rallerex.storage.util.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSorter {
    private static FileSorter instance;
    private final FileLoader localSource;
    private final FileLoader remoteSource;
    private FileSort sortOrder = FileSort.MODIFY_DATE_DESC;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raised by startLoading and lowered only when a local load reports back, so while it is true
     * every loadFiles call goes to localSource.
     */
    boolean loading = false;

    private FileSorter(FileLoader localSource, FileLoader remoteSource) {
        this.localSource = localSource;
        this.remoteSource = remoteSource;
    }

    /**
     * Lazily created and not synchronized; once an instance exists, the loaders passed on later
     * calls are ignored.
     */
    public static FileSorter getInstance(FileLoader localSource, FileLoader remoteSource) {
        if (instance == null) {
            instance = new FileSorter(localSource, remoteSource);
        }
        return instance;
    }

    private void postToMain(Runnable r) {
        handler.post(r);
    }

    private void loadLocal(FileBean currentFile, int offset, int limit, LoadCallback callback) {
        localSource.loadFiles(currentFile, offset, limit, sortOrder, new LoadCallback() {
            @Override
            public void onLoaded(FileBean loadedFile, List<FileBean> files) {
                // Cleared on whatever thread the local source calls back on, before the result is
                // posted.
                loading = false;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Sorts in place on the main thread with the sort order current when the
                        // runnable runs, so the caller receives that same list already reordered.
                        sortFiles(files);
                        callback.onLoaded(currentFile, files);
                    }
                });
            }

            @Override
            public void onLoadFailed(String error) {
                loading = false;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFailed(error);
                    }
                });
            }
        });
    }

    public List<FileBean> sortFiles(List<FileBean> files) {
        LogUtil.debug("sort files " + sortOrder.name());
        Comparator<FileBean> comparator = null;
        // A value outside these four cases leaves comparator null, and Collections.sort then uses
        // natural ordering, which is FileBean.compareTo: newest add time first.
        switch (sortOrder) {
            case FILE_NAME_ASC:
                comparator = FileSort.SortComparators.nameComparator;
                break;
            case UPLOAD_DATE_DESC:
                comparator = FileSort.SortComparators.dateAscComparator;
                break;
            case MODIFY_DATE_DESC:
                comparator = FileSort.SortComparators.dateDescComparator;
                break;
            case FILE_SIZE_DESC:
                comparator = FileSort.SortComparators.sizeComparator;
                break;
        }
        Collections.sort(files, comparator);
        return files;
    }

    public void startLoading() {
        this.loading = true;
    }

    public void loadFiles(FileBean currentFile, int offset, int limit, LoadCallback callback) {
        // 正在加载时改用 localSource，远程加载失败时也回退到 localSource
        if (loading) {
            loadLocal(currentFile, offset, limit, callback);
            return;
        }
        // Remote results are passed on unsorted; the remote loader receives sortOrder instead.
        remoteSource.loadFiles(currentFile, offset, limit, sortOrder, new LoadCallback() {
            @Override
            public void onLoaded(FileBean currentFile, List<FileBean> files) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(currentFile, files);
                    }
                });
            }

            @Override
            public void onLoadFailed(String error) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // A remote failure is never reported to the caller directly; its error
                        // text is dropped and the local load's outcome is reported instead.
                        loadLocal(currentFile, offset, limit, callback);
                    }
                });
            }
        });
    }

    /**
     * No local fallback here: a remote failure reaches the caller as onLoadFailed.
     */
    public void loadFilesInFolder(FileCategory category, int offset, int limit, LoadCallback callback) {
        remoteSource.loadFilesInFolder(category, offset, limit, sortOrder, new LoadCallback() {
            @Override
            public void onLoaded(FileBean currentFile, List<FileBean> files) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(currentFile, files);
                    }
                });
            }

            @Override
            public void onLoadFailed(String error) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFailed(error);
                    }
                });
            }
        });
    }

    /**
     * Affects later sorts, including local results already loaded but not yet sorted on the main
     * thread.
     */
    public void setSortOrder(FileSort sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void loadFilesByQuery(String query, int offset, int limit, LoadCallback callback) {
        // The query path passes no sort order to the loader and does not sort the results.
        remoteSource.loadFilesByQuery(query, offset, limit, new LoadCallback() {
            @Override
            public void onLoaded(FileBean currentFile, List<FileBean> files) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(currentFile, files);
                    }
                });
            }

            @Override
            public void onLoadFailed(String error) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFailed(error);
                    }
                });
            }
        });
    }

    public FileSort getSortOrder() {
        return sortOrder;
    }
}
