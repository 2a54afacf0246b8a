/*
 * Connects a FileListView to a FileScanner. Each load call starts a background scan on the
 * scanner. When the scan reports a list, that list goes to the matching view method. The view is
 * called from the scanner's worker thread, not from the thread that made the load call.
 */
package com.rallerex.storage.showLocalFile2Upload.presenter;

import android.content.Context;

import com.rallerex.storage.showLocalFile2Upload.scan.FileLister;
import com.rallerex.storage.showLocalFile2Upload.scan.FileScanner;
import com.rallerex.storage.showLocalFile2Upload.scan.ListCallback;
import com.rallerex.storage.showLocalFile2Upload.view.FileListView;

import java.io.File;
import java.util.List;

public class UploadPresenterImpl implements UploadPresenter{

    private FileLister model;
    private FileListView view;
    private Context context;

    public UploadPresenterImpl(FileListView view, Context context){
        this.view = view;
        this.context = context;
        // The scanner is created here, so each presenter has its own directory and type caches.
        this.model = new FileScanner();
    }

    @Override
    public void loadDirectory(File parent,boolean forceReload) {

        // forceReload is passed through unchanged; when it is false, a directory scanned before is
        // answered from cache without touching disk.
        model.loadFiles(new ListCallback() {

            @Override
            public void onFilesLoaded(List<File> files) {
                view.showDirectory(files);
            }

            @Override
            public void onError(String msg) {
            }
        },parent, forceReload);
    }


    @Override
    public void loadFilesByType(String fileType, boolean forceReload){

        // fileType is compared against upper-cased file names, so callers pass extensions such as
        // PDF or DOC in upper case.
        model.loadFilesByType(fileType,new ListCallback(){

            @Override
            public void onFilesLoaded(List<File> files) {
                view.showFilesByType(files);
            }

            @Override
            public void onError(String msg) {
            }
        },forceReload);
    }
}
