/*
 * Display side of the local-file picker, with one method for each kind of listing the presenter
 * delivers.
 */
package com.rallerex.storage.showLocalFile2Upload.view;

import java.io.File;
import java.util.List;

public interface FileListView{

    public void showDirectory(List<File> files);
    public void showFilesByType(List<File> files);

}
