package com.rallerex.storage.core.backup.local.bean;

import com.rallerex.storage.core.files.local.model.FileItem;

import java.io.File;

/**
 * A WeChat file to back up, on the phone or already on the box: the same file when name and size
 * agree, wherever it is kept.
 */
public class BackupFileBean extends FileItem {

    public BackupFileBean(String path, String fileName, long fileSize, long modifyTime, int fileType) {
        super(path, fileName, fileSize, modifyTime, fileType);
    }

    public BackupFileBean(File file, int fileType) {
        super(file, fileType);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BackupFileBean && ((BackupFileBean) o).getFileName().equals(getFileName())
                && ((BackupFileBean) o).getFileSize() == getFileSize();
    }

    @Override
    public int hashCode() {
        return getFileName().hashCode() * 31 + Long.hashCode(getFileSize());
    }
}
