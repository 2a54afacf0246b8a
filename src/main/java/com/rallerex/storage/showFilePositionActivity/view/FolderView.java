/*
 * Callbacks through which FileBrowserPresenter delivers loaded listings, load errors and sort
 * changes; isAttached is checked before results or errors, so late ones are skipped.
 */
package com.rallerex.storage.showFilePositionActivity.view;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

/**
 * 文件夹浏览界面
 */

public interface FolderView {

    /**
     * 打开某一特定分类的所有文件
     */
    void onItemsOpened(List<FileBean> files);

    void onItemsPicked(List<FileBean> files);

    void onItemOpened(FileBean folder, List<FileBean> files);

    void onItemPicked(FileBean folder, List<FileBean> files);

    void showError(String s);

    void onSortChanged();

    boolean isAttached();
}
