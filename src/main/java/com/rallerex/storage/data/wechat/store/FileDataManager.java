package com.rallerex.storage.data.wechat.store;

import com.rallerex.storage.core.backup.local.bean.BackupFileBean;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The files already in a box folder, from the app's copy of the box's file list (StorageDatabase).
 */
public class FileDataManager {
    private static final FileDataManager instance = new FileDataManager();

    public static FileDataManager getInstance() {
        return instance;
    }

    /** The files under the folder the path ends in, e.g. "Pixel/微信备份" gives those of 微信备份. */
    public List<BackupFileBean> listFiles(String folderPath) {
        List<BackupFileBean> files = new ArrayList<>();
        for (FileBean file : StorageDatabase.getInstance().findFilesByName(new java.io.File(folderPath).getName())) {
            files.add(new BackupFileBean(null, file.getFileName(), file.getFileSize(), file.getModifiedTime(), file.getFileType()));
        }
        return files;
    }
}
