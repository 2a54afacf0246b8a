/*
 * Holds one event row: its id, a group id, a file id, the time it happened, a related file id and
 * a message. There is only the full constructor, so every value must be known when an instance is
 * made, and the setters can change them afterwards.
 */
package com.rallerex.storage.bean;

public class T_BoxEvent {
    private long mEventId;
    private long mEventGroupId;
    private long mFileId;//文件的id
    private long mAddTime;  //事件产生的时间
    private long mRelateFileId;
    private String mMessage;

    /**
     * Five of the six arguments are long, in the order event, group, file, time, related file, so
     * the compiler cannot catch two of them swapped.
     */
    public T_BoxEvent(long mEventId, long mEventGroupId, long mFileId, long mAddTime, long mRelateFileId, String mMessage) {
        this.mEventId = mEventId;
        this.mEventGroupId = mEventGroupId;
        this.mFileId = mFileId;
        this.mAddTime = mAddTime;
        this.mRelateFileId = mRelateFileId;
        this.mMessage = mMessage;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public long getEventGroupId() {
        return mEventGroupId;
    }

    public long getEventId() {
        return mEventId;
    }

    public long getFileId() {
        return mFileId;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getRelateFileId() {
        return mRelateFileId;
    }

    public void setAddTime(long mAddTime) {
        this.mAddTime = mAddTime;
    }

    public void setEventGroupId(long mEventGroupId) {
        this.mEventGroupId = mEventGroupId;
    }

    public void setEventId(long mEventId) {
        this.mEventId = mEventId;
    }

    public void setFileId(long mFileId) {
        this.mFileId = mFileId;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setRelateFileId(long mRelateFileId) {
        this.mRelateFileId = mRelateFileId;
    }
}
