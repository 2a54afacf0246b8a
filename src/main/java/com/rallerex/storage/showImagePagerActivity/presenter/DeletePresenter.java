/*
 * Deletes one file over HTTP for the image pager and reports the outcome to the pager through
 * ImagePagerView.
 */
package com.rallerex.storage.showImagePagerActivity.presenter;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.fragment.filelist.FileOperations;
import com.rallerex.storage.fragment.filelist.HttpFileOperations;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showImagePagerActivity.view.ImagePagerView;
import com.rallerex.storage.util.ComponentFactory;

import java.util.Arrays;

public class DeletePresenter implements DeleteContract{

    private ImagePagerView view;
    private FileOperations fileOperator;

    public  DeletePresenter(ImagePagerView view){
        this.view = view;
        this.fileOperator = new HttpFileOperations(ComponentFactory.getComponent(RalleRexApplication.appContext));
    }

    @Override
    public void deleteFile(FileBean fileBean) {
        // Progress is shown before the request, and the view dismisses it in either callback.
        view.showProgress("正在删除...");
        // Sends the file as a one-item list. The view is told of success whatever the two counts
        // are; only onError leads to showError.
        fileOperator.deleteFiles(Arrays.asList(fileBean), false, new FileOperations.CountCallback() {
            @Override
            public void onSuccess(int succeededCount, int failedCount) {
                view.onDeleteSuccess(fileBean);
            }
            @Override
            public void onError(String message) {
                view.showError(message);
            }
        });
    }
}
