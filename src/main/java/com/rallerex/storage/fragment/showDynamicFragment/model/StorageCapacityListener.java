package com.rallerex.storage.fragment.showDynamicFragment.model;

/**
 * 存储容量监听器
 */
public interface StorageCapacityListener {
    /**
     * DynamicModelImpl fills these from AppPrefs when the request fails.
     */
    void onCapacityLoaded(long memory, long totalFile, long userCapacity);
    void onCapacityFailed(long availableCapacity, long totalFile, long userCapacity);
}
