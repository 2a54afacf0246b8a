package com.rallerex.storage.bean;

/**
 * Holds a disk mode as an int type with two descriptive strings, plus a boolean flag; the
 * three-argument constructor fills everything except the flag.
 */
public class HardDiskPatternBean {
    /**
     * 磁盘模式
     */
    private int type;
    /**
     * 磁盘模式描述
     */
    private String detail;
    /**
     * 模式详细描述
     */
    private String state;

    /**
     * Starts false because neither constructor sets it; only setFlag changes it.
     */
    private boolean isFlag;

    public HardDiskPatternBean(int type, String detail, String state) {
        this.type = type;
        this.detail = detail;
        this.state = state;
    }

    public HardDiskPatternBean() {
    }

    public String getDetail() {
        return detail;
    }

    public String getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public boolean isFlag() {
        return isFlag;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }
}
