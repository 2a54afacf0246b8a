/*
 * Single entry point the image pager calls to delete one file.
 */
package com.rallerex.storage.showImagePagerActivity.presenter;

import com.rallerex.storage.fragment.filelist.model.FileBean;

public interface DeleteContract {
    void deleteFile(FileBean file);
}
