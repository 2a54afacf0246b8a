package com.rallerex.storage.activity.folderOperation;

/**
 * A file of the synced folder, on the phone or on the box, known by the path it has in the box's
 * sync folder (savePath): two with the same savePath are the same file.
 */
public class FolderFile {
    private String FILE_ID;
    private String fileName;
    private long fileSize;
    private long modifyTime;
    private String savePath;

    public String getFILE_ID() {
        return FILE_ID;
    }

    public void setFILE_ID(String FILE_ID) {
        this.FILE_ID = FILE_ID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** Seconds. */
    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderFile && savePath != null && savePath.equals(((FolderFile) o).savePath);
    }

    @Override
    public int hashCode() {
        return savePath == null ? 0 : savePath.hashCode();
    }
}
