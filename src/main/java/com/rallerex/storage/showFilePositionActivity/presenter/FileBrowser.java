/*
 * Declares how a folder screen asks for listings: it reads or replaces the sort, and loads one
 * page of a folder item or category either by opening it or by picking it.
 */
package com.rallerex.storage.showFilePositionActivity.presenter;

import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.model.FileBean;

/**
 * 文件浏览接口
 */

public interface FileBrowser {

    FileSort getSort();

    void openItem(FileBean item, int pageNum, int pageSize);

    void openFolder(FileCategory category, int pageNum, int pageSize);

    void setSort(FileSort newSort);

    void pickItem(FileBean file, int pageNum, int pageSize);

    void pickFolder(FileCategory category, int pageNum, int pageSize);
}
