/*
 * Recycle-bin actions the screen asks for: load a folder page, delete or restore selected files.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity.presenter;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public interface TransferPresenter {

    void loadRecycleList(int folderId, int pageNo, int pageSize);

    void deleteFiles(List<FileBean> list);

    void restoreFiles(List<FileBean> list);
}
