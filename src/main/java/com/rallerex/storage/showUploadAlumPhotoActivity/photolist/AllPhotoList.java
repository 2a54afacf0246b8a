/*
 * Photo list fragment that shows every photo it is given: its filter returns the input list
 * itself, so visibleFiles and files are the same list object.
 */
package com.rallerex.storage.showUploadAlumPhotoActivity.photolist;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public class AllPhotoList extends PhotoListBase {
    public AllPhotoList() {
    }

    public AllPhotoList(List<FileBean> files) {
        super(files);
    }

    @Override
    List<FileBean> filterFiles(List<FileBean> files) {
        return files;
    }
}
