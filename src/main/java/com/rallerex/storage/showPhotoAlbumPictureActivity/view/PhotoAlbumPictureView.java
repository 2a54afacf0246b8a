package com.rallerex.storage.showPhotoAlbumPictureActivity.view;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

/**
 * The album picture screen as its presenter sees it. Calls may come from any thread.
 */
public interface PhotoAlbumPictureView {
    void showPictures(List<FileBean> fileBeans);

    void removePictures(List<FileBean> fileBeans);

    void showError(String str);
}
