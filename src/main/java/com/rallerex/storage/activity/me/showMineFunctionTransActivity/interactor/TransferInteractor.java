/*
 * Contract for recycle-bin data access: load a folder's deleted files, and permanently delete or
 * restore a batch. Each method reports asynchronously through its callback.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity.interactor;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public interface TransferInteractor {



    void loadRecycleList(int folderId, int pageNo, int pageSize, LoadCallback callback);

    void deleteFiles(List<FileBean> items, ResultCallback callback);

    void restoreFiles(List<FileBean> items, ResultCallback callback);

    interface LoadCallback {

        void onSuccess(List<FileBean> list);

        void onError(String message);
    }
}
