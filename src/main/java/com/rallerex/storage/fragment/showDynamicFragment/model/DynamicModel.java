package com.rallerex.storage.fragment.showDynamicFragment.model;

import android.content.Context;

import com.rallerex.storage.fragment.showDynamicFragment.model.data.DynamicDataSource;

/**
 * Model 层接口，定义数据加载和处理方法
 */
public interface DynamicModel {
    /**
     * 加载时间线数据
     */
    void loadTimeline(int offset, int limit, DynamicDataSource.LoadCallback callback);
    
    /**
     * 扫描本地照片
     */
    void scanLocalPhotos(Context context, PhotoScanListener listener);
    
    /**
     * 加载存储统计信息
     */
    void loadStorageStats(StorageStatsListener listener);
    
    /**
     * 加载存储容量信息
     */
    void loadStorageCapacity(StorageCapacityListener listener, Context context);

    /**
     * 加载系统事件
     */
    void loadSystemEvents(SystemEventListener listener);

    /**
     * 检查网络连接
     */
    void checkNetwork(NetworkCheckListener listener);

    /**
     * 加载备份数量
     */
    void loadBackupCount(BackupCountListener listener);
    
    /**
     * 刷新时间线数据
     */
    void refreshTimeline(int offset, int limit, DynamicDataSource.LoadCallback callback);

    /**
     * 标记事件已读
     */
    void markEventsRead(SystemEventListener listener);
}
