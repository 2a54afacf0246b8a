package com.rallerex.storage.showFilePositionActivity.view;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

/**
 * View side of FileOperationPresenter. Each success or error call is followed by hideLoading,
 * except for downloads.
 */
public interface FilePositionView {
    /**
     * 隐藏进度条
     */

    void hideLoading();

    void onRenameSuccess();

    /**
     * 展示加载对话框
     */
    void showLoading();

    /**
     * 重命名失败
     */
    void showRenameError(String error);

    /**
     * 展示删除成功界面
     */
    void onItemsRemoved(List<FileBean> items);

    /**
     * Receives the folder that createFolder just created.
     */
    void onFolderCreated(FileBean folder);

    /**
     * isEncrypted is the same flag that encryptItems passed to encryptFiles.
     */
    void onEncryptSuccess(List<FileBean> items, boolean isEncrypted);

    void onDownloadStart();

    void onDownloadEnd();

    /**
     * 展示复制成功的界面
     */
    void onCopySuccess(int succeededCount, int failedCount);

    /**
     * 展示移动成功的界面
     */
    void onMoveSuccess(int succeededCount, int failedCount);

    /**
     * 复制失败
     */
    void showCopyError(String error);

    /**
     * 移动失败
     */
    void showMoveError(String error);

    /**
     * 删除失败
     */
    void showRemoveError(String error);


    /**
     * 加密、解密失败
     */
    void showEncryptError(String error);

    /**
     * 创建文件夹失败
     */
    void showCreateFolderError(String msg);
}
