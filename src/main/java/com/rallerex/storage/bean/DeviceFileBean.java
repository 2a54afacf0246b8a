/*
 * Mutable holder for one file entry's name, path, int type and boolean flag, filled only through
 * setters because only the implicit default constructor exists; nothing here gives the type values
 * a meaning.
 */
package com.rallerex.storage.bean;

public class DeviceFileBean {
    private String filename;
    private String path;
    private int type;
    private boolean isFlag;

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public boolean isFlag() {
        return isFlag;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }
}
