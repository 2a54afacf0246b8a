/*
 * Single-method callback that is handed a FileCategory through onQuery.
 */
package com.rallerex.storage.fragment.file.adapter;

import com.rallerex.storage.fragment.filelist.FileCategory;

public interface FileQueryListener {
    void onQuery(FileCategory category);
}
