/*
 * Requests a listing of one directory, or of all files of one type; forceReload asks for a fresh
 * disk scan instead of a cached result.
 */
package com.rallerex.storage.showLocalFile2Upload.presenter;

import java.io.File;

public interface UploadPresenter {

    public void loadDirectory(File parent, boolean forceReload);

    public void loadFilesByType(String fileType,boolean forceReload);
}
