/*
 * Describes one stored file as a serializable value object, built either field by field through
 * setters or in one step by fromJson from a server JSON record. Equality and hashing rest on
 * fileId alone, while the natural order comes from compareTo, which sorts by add time with the
 * newest first. String fields start as empty strings rather than null, so toString and callers
 * reading them see "" until a value is set.
 */
package com.rallerex.storage.fragment.filelist.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileBean implements Serializable, Comparable {
    private long version;
    private boolean flag;
    /**
     * Not filled by the multi-argument constructor or by fromJson; only setPath changes it from
     * the empty default.
     */
    private String path = "";
    private int fileId;
    private long modifiedTime;
    private String fileName = "";
    private int pathId;
    private int fileType;
    private long fileSize;
    private long addTime;
    private String deviceName = "";
    /**
     * Kept as text; fromJson fills it with the decimal form of a numeric JSON value.
     */
    private String deleteTime = "";
    private int deleteStatus;
    private boolean needBackup;
    private int backupStatus;
    private long duration;
    private long takenTime;
    private String localId = "";
    private float longitude;
    private float latitude;

    public FileBean() {
    }

    public FileBean(int fileId) {
        this.fileId = fileId;
    }

    /**
     * duration arrives as an int and widens to the long field, so values beyond the int range
     * cannot pass through this constructor; path and flag keep their defaults.
     */
    public FileBean(int fileId, String fileName, int pathId, long version, String deviceName, String localId, long size, int type, long modifiedTime, long addTime,
                    String deleteTime, int deleteStatus, boolean needBackup, int backupStatus, int duration, long takenTime, float longitude, float latitude) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.pathId = pathId;
        this.version = version;
        this.deviceName = deviceName;
        this.localId = localId;

        this.fileSize = size;
        this.fileType = type;
        this.modifiedTime = modifiedTime;
        this.addTime = addTime;
        this.deleteTime = deleteTime;
        this.deleteStatus = deleteStatus;
        this.needBackup = needBackup;
        this.backupStatus = backupStatus;
        this.duration = duration;
        this.takenTime = takenTime;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Reads every key with the throwing getters, so a record missing any of them raises
     * JSONException; duration is the only optional key and defaults to 0.
     */
    public static FileBean fromJson(JSONObject object) throws JSONException {
        int fileId = object.getInt("file_id");
        String fileName = object.getString("file_name");
        // path_id and duration are read as long and cast to int below, so a value above
        // Integer.MAX_VALUE wraps to a negative number.
        long parentId = object.getLong("path_id");
        long version = object.getLong("version");
        String localId = object.getString("local_id");
        long fileSize = object.getLong("size");
        int fileType = object.getInt("type");
        long addTime = object.getLong("add_time");
        long modifiedTime = object.getLong("modified_time");
        long takenTime = object.getLong("taken_time");
        long duration = object.has("duration") ? object.getLong("duration") : 0L;
        boolean needBackup = object.getBoolean("need_backup");
        int backupStatus = object.getInt("backup_status");
        long deleteTime = object.getLong("delete_time");
        int deleteStatus = object.getInt("delete_status");
        // The device_id key is what ends up in deviceName; longitude and latitude are passed as 0
        // since no coordinate keys are read.
        String deviceName = object.getString("device_id");
        return new FileBean(fileId, fileName, (int) parentId, version, deviceName, localId, fileSize,
                fileType, modifiedTime, addTime, String.valueOf(deleteTime), deleteStatus,
                needBackup, backupStatus, (int) duration, takenTime, 0, 0);
    }

    /**
     * The arguments to Long.compare are swapped to give descending order: with this add time 5 and
     * the other 9, Long.compare(9, 5) is 1, so this bean sorts after the newer one.
     */
    public int compareByAddTime(@NonNull FileBean fileBean) {
        return Long.compare(fileBean.getAddTime(), getAddTime());
    }

    public String getPath() {
        return path;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNeedBackup(boolean needBackup) {
        this.needBackup = needBackup;
    }

    public boolean isFlag() {
        return flag;
    }

    public int getFileId() {
        return fileId;
    }

    public void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPathId() {
        return pathId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLocalId() {
        return localId;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public boolean isNeedBackup() {
        return needBackup;
    }

    public int getBackupStatus() {
        return backupStatus;
    }

    public long getDuration() {
        return duration;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Returns the same needBackup field as isNeedBackup.
     */
    public boolean isBackupRequired() {
        return needBackup;
    }

    /**
     * Casts the argument to FileBean and delegates to compareByAddTime, so two beans with
     * different fileIds but the same add time compare as 0 even though equals tells them apart.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareByAddTime((FileBean) o);
    }

    /**
     * Compares only fileId, matching hashCode below, so beans with the same id but different names
     * or versions are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return this.getFileId() == ((FileBean) obj).getFileId();
    }

    @Override
    public int hashCode() {
        return getFileId();
    }

    @Override
    public String toString() {
        return "T_FileBean{" +
                "DEVICE_NAME='" + deviceName + '\'' +
                ", LocalId='" + localId + '\'' +
                ", Version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", ModifyTime='" + modifiedTime + '\'' +
                ", FILE_ID=" + fileId +
                ", FileName='" + fileName + '\'' +
                ", PATH_ID=" + pathId +
                ", FileType=" + fileType +
                ", FileSize=" + fileSize +
                ", AddTime='" + addTime + '\'' +
                ", DeleteTime='" + deleteTime + '\'' +
                ", DeleteStatus=" + deleteStatus +
                ", NeedBackup=" + needBackup +
                ", BackupStatus=" + backupStatus +
                ", Duration=" + duration +
                ", TakenTime='" + takenTime + '\'' +
                ", Longitude=" + longitude +
                ", Latitude=" + latitude +
                ", isFlag=" + flag +
                '}';
    }
}
