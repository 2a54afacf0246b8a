/*
 * Receives capacity figures: fresh file capacity, file count and user capacity on success, or
 * saved available capacity, file count and user capacity on failure.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model;

/**
 * 存储容量监听器
 */
public interface StorageCapacityListener {
    void onCapacityLoaded(long memory, long totalFile, long userCapacity);
    void onCapacityFailed(long availableCapacity, long totalFile, long userCapacity);
}
