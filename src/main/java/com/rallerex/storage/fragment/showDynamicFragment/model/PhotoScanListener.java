package com.rallerex.storage.fragment.showDynamicFragment.model;

import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;

import java.util.List;

/**
 * 照片扫描监听器
 */
public interface PhotoScanListener {
    /**
     * localImages excludes backed-up items; videoCount counts only file type 3 entries.
     */
    void onScanned(List<DynamicFileBean> localImages, int videoCount);
    void onScanError(String message);
}
