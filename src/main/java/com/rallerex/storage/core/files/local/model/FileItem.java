package com.rallerex.storage.core.files.local.model;

import java.io.File;
import java.io.Serializable;

/**
 * A file on the phone offered for upload: where it is, its name, size, time (ms), type (the
 * FileUtil.getFileType codes) and backup status (1 = not yet on the box, 2 = backed up).
 */
public class FileItem implements Serializable {
    private final String path;
    private final String fileName;
    private final long fileSize;
    private long modifyTime;
    private final int fileType;
    private int backupStatus;

    public FileItem(String path, String fileName, long fileSize, long modifyTime, int fileType) {
        this.path = path;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.modifyTime = modifyTime;
        this.fileType = fileType;
    }

    public FileItem(File file, int fileType) {
        this(file.getAbsolutePath(), file.getName(), file.length(), file.lastModified(), fileType);
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getFileType() {
        return fileType;
    }

    public int getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }
}
