/*
 * Photo list fragment that shows only the photos not found among the backed-up photos that
 * StorageDatabase reports, keeping their input order.
 */
package com.rallerex.storage.showUploadAlumPhotoActivity.photolist;

import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;

import java.util.ArrayList;
import java.util.List;

public class NotUploadedPhotoList extends PhotoListBase {
    public NotUploadedPhotoList() {
    }

    public NotUploadedPhotoList(List<FileBean> files) {
        super(files);
    }

    @Override
    List<FileBean> filterFiles(List<FileBean> files) {
        // The backup list is fetched once per call, and each photo is matched through a
        // DynamicFileBean built from its local id, name, size and modified time.
        List<FileBean> uploaded = StorageDatabase.getInstance().getBackupPhotos();
        List<FileBean> ret = new ArrayList<>();
        for (int i = 0; i < files.size(); ++i) {
            DynamicFileBean dfb = new DynamicFileBean();
            FileBean photo = files.get(i);
            dfb.setLocalId(photo.getLocalId());
            dfb.setFileName(photo.getFileName());
            dfb.setFileSize(photo.getFileSize());
            dfb.setModifiedTime(photo.getModifiedTime());
            // For example, input [a, b, c] with only b's probe among the backups yields [a, c],
            // while UploadedPhotoList yields [b].
            if (!uploaded.contains(dfb)) {
                ret.add(photo);
            }
        }
        return ret;
    }
}
