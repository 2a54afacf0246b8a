/*
 * Receives either a scan result or an error message; FileScanner calls it on its worker thread.
 */
package com.rallerex.storage.showLocalFile2Upload.scan;

import java.io.File;
import java.util.List;

public interface ListCallback {
    public void onFilesLoaded(List<File> files);
    public void onError(String msg);
}
