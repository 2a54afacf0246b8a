/*
 * Callbacks the delete presenter uses to show progress, errors and a finished deletion.
 */
package com.rallerex.storage.showImagePagerActivity.view;

import com.rallerex.storage.fragment.filelist.model.FileBean;

public interface ImagePagerView {
    void onDeleteSuccess(FileBean fileBean);
    void showError(String msg);
    void showProgress(String msg);
}
