package com.rallerex.storage.bean;

import com.rallerex.storage.core.data.db.model.FileItem;

import java.io.Serializable;

/**
 * Any FileItem counts as equal when its file id, path id and file name all match. Other objects
 * fall back to FileItem's own equality.
 */
public class AlreadyBackupBean extends FileItem implements Serializable {

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileItem) {
            FileItem fileItem = (FileItem) obj;
            return getFILE_ID() == fileItem.getFILE_ID() && getPATH_ID() == fileItem.getPATH_ID() && getFileName().equals(fileItem.getFileName());
        }
        return super.equals(obj);
    }
}
