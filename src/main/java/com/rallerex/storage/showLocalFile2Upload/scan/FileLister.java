/*
 * Asynchronous listing contract: results and failures come back through ListCallback rather than
 * as return values.
 */
package com.rallerex.storage.showLocalFile2Upload.scan;

import java.io.File;

public interface FileLister {
    public void loadFiles(ListCallback listener, File parent, boolean refresh);
    public void loadFilesByType(String fileType, ListCallback listener, boolean refresh);
}
