/*
 * Carries one activity for the dynamic list: its id, device name, last-modified time, file type,
 * and its files with their count. Only the file count and the file list can change after
 * construction. LocalDataSource fills them from the database, while RemoteDataSource builds beans
 * with a count of 0 and a null list. compareTo orders beans newest first.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model.bean;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.io.Serializable;
import java.util.List;

public class ActivityBean implements MultiItemEntity, Serializable, Comparable {

    private long actId;
    private String deviceName;
    private long lastModifyTime;
    private int fileType;
    private int fileCount;
    /**
     * May be null, since RemoteDataSource passes null here; fileCount matches it only when a
     * caller sets both, as LocalDataSource does.
     */
    private List<FileBean> fileList;

    public ActivityBean(long actId, String deviceName, long lastModifyTime, int fileType, int fileCount, List<FileBean> fileList) {
        this.actId = actId;
        this.deviceName = deviceName;
        this.lastModifyTime = lastModifyTime;
        this.fileType = fileType;
        this.fileCount = fileCount;
        this.fileList = fileList;
    }

    @Override
    public int getItemType() {
        // Every bean reports type 0, so a multi-type adapter treats all activities as one kind of
        // row.
        return 0;
    }


    /**
     * @return bean.lastModifyTime - this lastModifyTime (clamped to the int range)，用于按时间倒序排序
     */
    public int lastModifyDelta(@NonNull ActivityBean bean) {
        // The long difference is clamped before the cast so that its sign survives: a gap of
        // 3,000,000,000 would wrap to a negative int, but it clamps to Integer.MAX_VALUE instead.
        // Example: this at 100 and bean at 300 gives 200, so this sorts after the newer bean.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, bean.lastModifyTime - this.lastModifyTime));
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFileList(List<FileBean> fileList) {
        this.fileList = fileList;
    }

    public long getActId() {
        return actId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The argument must be an ActivityBean, or the cast throws ClassCastException.
        return lastModifyDelta((ActivityBean) o);
    }

    public int getFileType() {
        return fileType;
    }

    public int getFileCount() {
        return fileCount;
    }

    public List<FileBean> getFileList() {
        return fileList;
    }

    @Override
    public String toString() {
        return "T_ActivitiesBean{" +
                "actId=" + actId +
                ", deviceName='" + deviceName + '\'' +
                ", lastModifyTime=" + lastModifyTime +
                ", fileType=" + fileType +
                ", fileCount=" + fileCount +
                ", fileList=" + fileList +
                '}';
    }
}
