/*
 * Photo list fragment that shows only photos whose probe matches an entry in StorageDatabase's
 * backed-up list, the exact complement of NotUploadedPhotoList, which builds the same probe.
 */
package com.rallerex.storage.showUploadAlumPhotoActivity.photolist;

import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;

import java.util.ArrayList;
import java.util.List;

public class UploadedPhotoList extends PhotoListBase {
    public UploadedPhotoList() {
    }

    public UploadedPhotoList(List<FileBean> files) {
        super(files);
    }

    @Override
    List<FileBean> filterFiles(List<FileBean> files) {
        // filterFiles is called only from the constructor, so the result reflects the database as
        // it stood when the fragment was built.
        List<FileBean> uploaded = StorageDatabase.getInstance().getBackupPhotos();
        List<FileBean> ret = new ArrayList<>();
        for (int i = 0; i < files.size(); ++i) {
            // Matching uses a DynamicFileBean with local id, name, size and modified time, so
            // contains() depends on DynamicFileBean's equals.
            DynamicFileBean dfb = new DynamicFileBean();
            FileBean photo = files.get(i);
            dfb.setLocalId(photo.getLocalId());
            dfb.setFileName(photo.getFileName());
            dfb.setFileSize(photo.getFileSize());
            dfb.setModifiedTime(photo.getModifiedTime());
            // Kept photos stay in input order, and the result is a new list, so files is not
            // changed here.
            if (uploaded.contains(dfb)) {
                ret.add(photo);
            }
        }
        return ret;
    }
}
