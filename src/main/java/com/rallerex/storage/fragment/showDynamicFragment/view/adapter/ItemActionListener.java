/*
 * Callbacks for download, menu, share and long-press actions on one FileBean row.
 */
package com.rallerex.storage.fragment.showDynamicFragment.view.adapter;

import com.rallerex.storage.fragment.filelist.model.FileBean;

public interface ItemActionListener {
    void onItemDownloadClick(FileBean item);

    void onItemMenuClick(FileBean item);

    void onItemShareClick(FileBean item);

    void onItemLongClick(FileBean item);

}
