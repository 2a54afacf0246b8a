/*
 * Describes one file queued for upload as a Serializable value: its local source, remote path,
 * size, name, type code, change time and extra file metadata. Everything is set through setters,
 * and the only logic is equals, which decides when two entries name the same file. It keys on the
 * local path when both entries have absolutePath 0 and on the remote path otherwise.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;

public class UploadModel implements Serializable {
    /**
     * TYPE_OTHER : 文件其他类型
     */
    public static final int TYPE_OTHER      = 0;
    /**
     * TYPE_FILE : 文件类型
     */
    public static final int TYPE_FILE       = 1;
    /**
     * TYPE_PHOTO : 图片类型
     */
    public static final int TYPE_PHOTO      = 2;
    /**
     * TYPE_VIDEO : 视频类型
     */
    public static final int TYPE_VIDEO      = 3;
    /**
     * TYPE_AUDIO : 音频类型
     */
    public static final int TYPE_AUDIO      = 4;
    /**
     * TYPE_DOC : 办公文档
     */
    public static final int TYPE_DOC        = 5;


    private String        deviceId;
    /**
     * 本地相册id
     */
    private String        localId;
    /**
     * allowRepeat : 是否允许重复上传  1 是
     */
    private int           allowRepeat       = 0;
    /**
     * absolutePath : 1本地文件  0其他文件
     */
    private int           absolutePath;
    /**
     * path : 本地文件路径 或 在应用图库中的路径
     */
    private String        path;
    /**
     * 上次修改时间 毫秒数
     */
    private long          modifyTime;
    /**
     * data : 文件信息
     */
    private FileMeta data;

    private long          fileSize;
    private String        name;
    /**
     * remotePath decides equality whenever two entries are not both absolutePath 0, and a null
     * value here makes equals return false.
     */
    private String    remotePath;
    /**
     * Nothing in this class checks that fileType holds one of the TYPE_ constants above.
     */
    private int fileType;

    /**
     * When both entries have absolutePath 0, path is compared, so two entries with path "/a.jpg"
     * are equal. Any other pairing, such as 1 and 1 or 0 and 1, compares remotePath instead and
     * returns false when either remote path is null. The argument is cast without a type check,
     * and path is read from this entry, so it must be set when absolutePath is 0.
     */
    @Override
    public boolean equals(Object obj) {
        UploadModel model = (UploadModel)obj;
        if (this.getAbsolutePath() == model.getAbsolutePath() && getAbsolutePath() == 0) {
            return getPath().equals(model.getPath());
        } else {
            if(getRemotePath() != null && model.getRemotePath() != null){
                return getRemotePath().equals(model.getRemotePath());
            }
        }
        return false;
    }

    public int getAbsolutePath() {
        return absolutePath;
    }

    public int getAllowRepeat() {
        return allowRepeat;
    }

    public FileMeta getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public String getLocalId() {
        return localId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setAbsolutePath(int absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setAllowRepeat(int allowRepeat) {
        this.allowRepeat = allowRepeat;
    }

    public void setData(FileMeta data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    public String toString() {

        return "UploadModel{" +
                "deviceId='" + deviceId + '\'' +
                ", localId='" + localId + '\'' +
                ", allowRepeat=" + allowRepeat +
                ", absolutePath=" + absolutePath +
                ", path='" + path + '\'' +
                ", modifyTime=" + modifyTime +
                ", data=" + data +
                ", fileSize=" + fileSize +
                ", name='" + name + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
