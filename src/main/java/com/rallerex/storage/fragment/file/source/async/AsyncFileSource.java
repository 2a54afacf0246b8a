/*
 * FileLoader that reads file lists from the shared StorageDatabase. Folder listing and search run
 * the query in an AsyncTask and report to the LoadCallback from onPostExecute. Category listing
 * queries on the calling thread and reports before it returns. In each method, a null result from
 * the database becomes onLoadFailed with a fixed message.
 */
package com.rallerex.storage.fragment.file.source.async;

import android.content.Context;
import android.os.AsyncTask;

import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.sort.FileLoader;

import java.util.List;

public class AsyncFileSource implements FileLoader {
    /**
     * Taken once, when the singleton is built.
     */
    private StorageDatabase database = StorageDatabase.getInstance();

    private static AsyncFileSource instance;

    private AsyncFileSource(Context context) {
    }

    /**
     * Lazily creates one shared instance with an unsynchronized null check; the constructor keeps
     * nothing from the context.
     */
    public static AsyncFileSource getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncFileSource(context);
        }
        return instance;
    }

    @Override
    public void loadFiles(final FileBean file, final int offset, final int limit, final FileSort sort, final LoadCallback
            callback) {
        new AsyncTask<Void, Void, List<FileBean>>() {
            @Override
            protected List<FileBean> doInBackground(Void... param) {
                // Runs off the main thread; the folder bean itself is handed back along with the
                // results.
                return database.getFilesInFolder(file.getFileId(), offset, limit, sort);
            }

            @Override
            protected void onPostExecute(List<FileBean> result) {
                if (result == null) {
                    callback.onLoadFailed("数据库查找异常");
                    return;
                }
                callback.onLoaded(file, result);
            }
        }.execute();
    }

    @Override
    public void loadFilesInFolder(FileCategory category, int offset, int limit, FileSort sort, LoadCallback callback) {
        // Blocks the caller until the query returns, and passes null as the folder to onLoaded.
        List<FileBean> result = database.getFilesByType(category, offset, limit, sort);
        if (result == null) {
            callback.onLoadFailed("数据库查找异常");
            return;
        }
        callback.onLoaded(null, result);
    }

    @Override
    public void loadFilesByQuery(final String query, final int offset, final int limit, final LoadCallback
            callback) {
        new AsyncTask<Void, Void, List<FileBean>>() {
            @Override
            protected List<FileBean> doInBackground(Void... params) {
                // Search takes no sort, so results come in whatever order searchFiles returns
                // them.
                return database.searchFiles(query, offset, limit);
            }

            @Override
            protected void onPostExecute(List<FileBean> result) {
                if (result == null) {
                    callback.onLoadFailed("数据库查找异常");
                    return;
                }
                callback.onLoaded(null, result);
            }
        }.execute();
    }
}
