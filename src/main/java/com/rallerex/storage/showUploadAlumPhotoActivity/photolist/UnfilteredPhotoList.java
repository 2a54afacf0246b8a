/*
 * Same pass-through filter as AllPhotoList, so every given photo is shown; it offers only the
 * list-taking constructor.
 */
package com.rallerex.storage.showUploadAlumPhotoActivity.photolist;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public class UnfilteredPhotoList extends PhotoListBase {
    public UnfilteredPhotoList(List<FileBean> files) {
        super(files);
    }

    @Override
    List<FileBean> filterFiles(List<FileBean> files) {
        return files;
    }
}
