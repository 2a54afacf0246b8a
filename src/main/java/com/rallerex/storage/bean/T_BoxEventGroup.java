/*
 * Holds one event group: its id, a device name, a last-modified time and a file type code. The
 * only constructor sets all four, and setters can change them later.
 */
package com.rallerex.storage.bean;

public class T_BoxEventGroup {
    private long mEventGroupId;
    private String mDeviceName;
    private long   mLastModifyTime;
    private int mFileType;

    /**
     * mEventGroupId and mLastModifyTime are both long, so the compiler would accept their
     * positions in a call swapped.
     */
    public T_BoxEventGroup(long mEventGroupId, String mDeviceName, long mLastModifyTime, int mFileType) {
        this.mEventGroupId = mEventGroupId;
        this.mDeviceName = mDeviceName;
        this.mLastModifyTime = mLastModifyTime;
        this.mFileType = mFileType;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public long getEventGroupId() {
        return mEventGroupId;
    }

    public int getFileType() {
        return mFileType;
    }

    public long getLastModifyTime() {
        return mLastModifyTime;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public void setEventGroupId(long mEventGroupId) {
        this.mEventGroupId = mEventGroupId;
    }

    public void setFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public void setLastModifyTime(long mLastModifyTime) {
        this.mLastModifyTime = mLastModifyTime;
    }
}
