package com.rallerex.storage.bean;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.io.Serializable;

/**
 * Any FileBean counts as equal when its file id, path id and file name all match. Other objects
 * fall back to FileBean's own equality.
 */
public class AlreadyBackupBean extends FileBean implements Serializable {

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileBean) {
            FileBean fileItem = (FileBean) obj;
            return getFileId() == fileItem.getFileId() && getPathId() == fileItem.getPathId() && getFileName().equals(fileItem.getFileName());
        }
        return super.equals(obj);
    }
}
