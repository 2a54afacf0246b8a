/*
 * Records one file in an activity (row id, file id, name, add time, type code, size and media
 * duration) as a Serializable value. Equality and hash use only fileId, so collections treat two
 * beans with the same fileId as one file whatever their other fields hold.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;

/**
 * 活动文件的Bean
 */
public class T_Activity_FileBean implements Serializable {
    private long id;
    private int fileId;
    private String fileName;
    private long   addTime;
    private int    type;
    private long size;
    private long duration;   //媒体文件的播放时长


    /**
     * The argument order is id, fileId, addTime, fileName, type, size, duration. id, addTime, size
     * and duration are all long, so the compiler will not catch two of them swapped.
     */
    public T_Activity_FileBean(long id, int fileId, long addTime, String fileName, int type, long size, long duration) {

        this.id = id;
        this.fileId = fileId;
        this.addTime = addTime;
        this.fileName = fileName;
        this.type = type;
        this.size = size;
        this.duration = duration;
    }

    public T_Activity_FileBean() {
    }

    public long getAddTime() {
        return addTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Kept fixed so that objects serialized before a field change still deserialize; Java then
     * fills fields absent from the stream with default values.
     */
    private static final long serialVersionUID = -4283030557949117553L;

    @Override
    public boolean equals(Object o) {
        T_Activity_FileBean t_activity_fileBean = (T_Activity_FileBean) o;
        return fileId == t_activity_fileBean.fileId;
    }

    @Override
    public int hashCode() {
        return fileId;
    }
}
