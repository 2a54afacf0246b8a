/*
 * Callbacks through which a search presenter delivers a page of results or an error message.
 */
package com.rallerex.storage.showFileSearchActivity.view;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public interface FileSearchView {

    void showFiles(List<FileBean> fileList);

    void showError(String message);
}
