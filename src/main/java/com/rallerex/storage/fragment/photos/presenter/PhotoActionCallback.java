/*
 * Actions the photo screen requests: load or reload a page by offset and size, and delete files by
 * id.
 */
package com.rallerex.storage.fragment.photos.presenter;

import java.util.Set;

/**
 * 照片浏览器的数据操作：加载、删除、重新加载。
 */
public interface
        PhotoActionCallback {

    void loadPhotos(int offset, int pageSize);

    void deleteFiles(Set<String> fileIds);

    void reloadPhotos(int offset, int pageSize);
}
