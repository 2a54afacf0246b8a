/*
 * Declares the data source contract used by FileSorter: load a page of files by offset and limit
 * for a folder bean, a category or a search query, reporting the outcome through LoadCallback.
 */
package com.rallerex.storage.fragment.filelist.sort;

import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public interface FileLoader {
    interface LoadCallback {
        void onLoaded(FileBean currentFile, List<FileBean> files);
        void onLoadFailed(String error);
    }

    void loadFiles(FileBean currentFile, int offset, int limit, FileSort sortOrder, LoadCallback callback);

    void loadFilesInFolder(FileCategory category, int offset, int limit, FileSort sortOrder, LoadCallback callback);

    void loadFilesByQuery(String query, int offset, int limit, LoadCallback callback);
}
