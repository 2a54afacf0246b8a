/*
 * Receives storage sizes by category. DynamicModelImpl calls onStatsDefault with a new bean and
 * every size at zero when the database has no statistics, and onStatsLoaded with the stored values
 * otherwise.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model;

import com.rallerex.storage.fragment.showDynamicFragment.model.bean.MemoryCountBean;

/**
 * 存储统计监听器
 */
public interface StorageStatsListener {
    void onStatsLoaded(MemoryCountBean bean, float picSize, float videoSize, 
                      float musicSize, float docSize, float otherSize);
    void onStatsDefault(MemoryCountBean bean, float picSize, float videoSize, 
                       float musicSize, float docSize, float otherSize);
}
