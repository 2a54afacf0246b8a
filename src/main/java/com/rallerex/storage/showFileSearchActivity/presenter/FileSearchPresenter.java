/*
 * Runs keyword searches for a FileSearchView. An empty keyword gives the view an empty list at
 * once. Any other keyword goes, with its offset and limit, to an HttpFileOperations built from the
 * given sorter, and its callback hands the results or a fixed error text back to the view.
 */
package com.rallerex.storage.showFileSearchActivity.presenter;

import android.text.TextUtils;

import com.rallerex.storage.fragment.filelist.FileOperations;
import com.rallerex.storage.fragment.filelist.HttpFileOperations;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.sort.FileLoader;
import com.rallerex.storage.fragment.filelist.sort.FileSorter;
import com.rallerex.storage.showFileSearchActivity.view.FileSearchView;

import java.util.ArrayList;
import java.util.List;

public class FileSearchPresenter implements FileSearcher {

    private FileSearchView view;
    private FileOperations searchEngine;
    public FileSearchPresenter(FileSearchView view, FileSorter sorter) {
        this.view = view;
        this.searchEngine = new HttpFileOperations(sorter);
    }


    @Override
    public void search(String keyword,int offset, int limit) {
        // A null or empty keyword makes no request. The view gets an empty list, which
        // File_Search_Activity treats as a last page.
        if (TextUtils.isEmpty(keyword)){
            this.view.showFiles(new ArrayList<>());
            return;
        }
        this.searchEngine.listFiles(keyword, offset, limit, new FileLoader.LoadCallback() {
            @Override
            public void onLoaded(FileBean parent,List<FileBean> list) {
                view.showFiles(list);
            }

            @Override
            public void onLoadFailed(String message) {
                // The loader's failure message is dropped, so the view always gets the same text.
                view.showError("search files error");
            }
        });
    }
}
