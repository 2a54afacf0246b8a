/*
 * Records the state of one upload: target url, total, progress count, file name and a map of extra
 * values. TOTAL_ERROR supplies -1 as a marker value for total; nothing in the class assigns it, so
 * callers set and compare it themselves.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;
import java.util.HashMap;

public class OkHttpUploadInfo implements Serializable {

    /**
     * Any share computed from progress and total must check for this first, since dividing by -1
     * gives a negative result.
     */
    public static final long TOTAL_ERROR = -1;

    private String url;
    private long total;
    private long progress;
    private String fileName;

    /**
     * The class is Serializable, but serialization succeeds only if every value in this map is
     * itself serializable.
     */
    private HashMap<String, Object> map;

    public OkHttpUploadInfo() {

    }

    /**
     * The map reference is stored as passed, so later changes by the caller show up here.
     */
    public OkHttpUploadInfo(String url, long total, long progress, String fileName, HashMap<String, Object> map) {
        this.url = url;
        this.total = total;
        this.progress = progress;
        this.fileName = fileName;
        this.map = map;
    }

    public static long getTotalError() {
        return TOTAL_ERROR;
    }

    public String getFileName() {
        return fileName;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "OkHttpUploadInfo{" +
                "url='" + url + '\'' +
                ", total=" + total +
                ", progress=" + progress +
                ", fileName='" + fileName + '\'' +
                ", map=" + map +
                '}';
    }
}
