/*
 * Holds a folder name, three storage amounts kept as strings and a uuid, plus separate online and
 * offline booleans. The setters store values exactly as given, with no unit parsing and no
 * relation enforced between used, available and total space. The two booleans are independent
 * fields, so both can be true or both false, and a reader must check each one rather than infer it
 * from the other.
 */
package com.rallerex.storage.bean;

public class OutDeviceInfo {
    /**
     * 文件夹名称
     */
    private String folder;
    /**
     * 总空间
     */
    private String spaceSum;
    /**
     * 已使用空间
     */
    private String spaceUsed;
    /**
     * 可用空间
     */
    private String spaceAvail;
    /**
     * 是否在线
     */
    private boolean isOnline;
    /**
     * 是否离线
     */
    private boolean isOffLine;

    private String uuid;


    public String getFolder() {
        return folder;
    }

    public String getSpaceAvail() {
        return spaceAvail;
    }

    public String getSpaceSum() {
        return spaceSum;
    }

    public String getSpaceUsed() {
        return spaceUsed;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns its own field, not the negation of isOnline.
     */
    public boolean isOffLine() {
        return isOffLine;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setOffLine(boolean offLine) {
        isOffLine = offLine;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setSpaceAvail(String spaceAvail) {
        this.spaceAvail = spaceAvail;
    }

    public void setSpaceSum(String spaceSum) {
        this.spaceSum = spaceSum;
    }

    public void setSpaceUsed(String spaceUsed) {
        this.spaceUsed = spaceUsed;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
