/*
 * Holds per-category file statistics for pictures, video, music, documents and other files, each
 * as an int count and a long size, plus a misc count and a misc value. It only stores what the
 * setters put in and hands it back. No method computes or checks anything, and every field is zero
 * until set.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model.bean;

import java.io.Serializable;

public class MemoryCountBean implements Serializable {

    /**
     * Counts and sizes are set independently; nothing keeps a count consistent with its size or
     * rejects negative values.
     */
    private int picCount;

    private long picSize;

    private int videoCount;

    private long videoSize;

    private int musicCount;

    private long musicSize;

    private int docCount;

    private long docSize;

    private int otherCount;

    private long otherSize;

    /**
     * Unlike the five categories, this pair is not included in toString.
     */
    private int miscCount;

    /**
     * Held as an int, not a long like the size fields, so its setter takes an int and its getter
     * returns one.
     */
    private int miscValue;

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int count) {
        this.picCount = count;
    }

    public void setPicSize(long picSize) {
        this.picSize = picSize;
    }

    public long getPicSize() {
        return picSize;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public void setMusicSize(long musicSize) {
        this.musicSize = musicSize;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setDocCount(int docCount) {
        this.docCount = docCount;
    }

    public void setDocSize(long docSize) {
        this.docSize = docSize;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setOtherCount(int otherCount) {
        this.otherCount = otherCount;
    }

    public void setOtherSize(long otherSize) {
        this.otherSize = otherSize;
    }

    public long getMusicSize() {
        return musicSize;
    }

    public void setMiscCount(int miscCount) {
        this.miscCount = miscCount;
    }

    public int getDocCount() {
        return docCount;
    }

    public void setMiscValue(int miscValue) {
        this.miscValue = miscValue;
    }

    public long getDocSize() {
        return docSize;
    }

    public int getOtherCount() {
        return otherCount;
    }

    public long getOtherSize() {
        return otherSize;
    }

    public int getMiscCount() {
        return miscCount;
    }

    public int getMiscValue() {
        return miscValue;
    }

    @Override
    public String toString() {
        // Lists only the five count and size pairs, in field order; miscCount and miscValue do not
        // appear, so log output built from this string will not show them.
        return "MemoryCountBean{" +
                "picCount=" + picCount +
                ", picSize=" + picSize +
                ", videoCount=" + videoCount +
                ", videoSize=" + videoSize +
                ", musicCount=" + musicCount +
                ", musicSize=" + musicSize +
                ", docCount=" + docCount +
                ", docSize=" + docSize +
                ", otherCount=" + otherCount +
                ", otherSize=" + otherSize +
                '}';
    }
}
