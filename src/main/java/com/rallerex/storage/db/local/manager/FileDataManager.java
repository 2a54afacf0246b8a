package com.rallerex.storage.db.local.manager;

import com.rallerex.storage.activity.folderOperation.FolderFile;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files already in the box's sync folder, from the app's copy of the box's file list
 * (StorageDatabase), for FolderService.
 */
public class FileDataManager {
    private static final FileDataManager instance = new FileDataManager();

    public static FileDataManager getInstance() {
        return instance;
    }

    /** The files under the folder the path ends in. */
    public List<FolderFile> queryFiles(String folderPath) {
        List<FolderFile> files = new ArrayList<>();
        for (FileBean file : StorageDatabase.getInstance().findFilesByName(new File(folderPath).getName())) {
            FolderFile folderFile = new FolderFile();
            folderFile.setFILE_ID(String.valueOf(file.getFileId()));
            folderFile.setFileName(file.getFileName());
            folderFile.setFileSize(file.getFileSize());
            folderFile.setModifyTime(file.getModifiedTime());
            files.add(folderFile);
        }
        return files;
    }
}
