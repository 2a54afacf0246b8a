/*
 * Loads photo pages by offset and size and deletes files by id, returning results through
 * callbacks instead of return values.
 */
package com.rallerex.storage.fragment.photos.loader;

import android.content.Context;

import com.rallerex.storage.fragment.callback.FileCallback;

import java.util.Set;

/**
 * 加载浏览照片数据。
 */
public interface PhotoLoader {

    void loadPhotos(Context context, int offset, int pageSize, PhotoLoadCallback callback);

    void deleteFiles(Set<String> fileIds, FileCallback callback);
}
