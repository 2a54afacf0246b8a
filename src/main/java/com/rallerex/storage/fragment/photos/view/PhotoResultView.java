/*
 * Receives the presenter's results: reloadPhotos results go to onPhotosLoaded, loadPhotos results
 * to onPhotosRefreshed, confirmed deletions to onPhotosDeleted, and failure text to onError.
 */
package com.rallerex.storage.fragment.photos.view;

import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;
import java.util.Map;

/**
 * 浏览器数据更新回调。
 */

public interface PhotoResultView {

    void onPhotosLoaded(List<T_FileBeanHeaderWrapper> allPhotos, Map<String, List<T_FileBeanHeaderWrapper>> photos);

    void onPhotosRefreshed(List<T_FileBeanHeaderWrapper> allPhotos, Map<String, List<T_FileBeanHeaderWrapper>> photos);

    void onPhotosDeleted(List<FileBean> photos);

    void onError(String reason);
}
