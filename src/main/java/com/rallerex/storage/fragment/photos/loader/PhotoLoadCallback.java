/*
 * Receives one loaded page in two forms: the flat wrapper list, and the same wrappers grouped by
 * header text.
 */
package com.rallerex.storage.fragment.photos.loader;

import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;

import java.util.List;
import java.util.Map;

/**
 * 浏览照片加载回调。
 */
public interface PhotoLoadCallback {

    void onPhotosLoaded(List<T_FileBeanHeaderWrapper> allPhotos, Map<String, List<T_FileBeanHeaderWrapper>> photos);
}
