/*
 * Contract for a screen that shows, appends or refreshes a list of FileBean items, reports text
 * through toast, error and plain-message calls, and switches an empty state on or off.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity.view;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public interface MineTransView {

    void showItems(List<FileBean> items);

    void appendItems(List<FileBean> items);

    void updateItems(List<FileBean> items);

    void showToast(String message);

    void showErrorMessage(String message);

    void showEmptyView();

    void hideEmptyView();

    void showMessage(String msg);

}
