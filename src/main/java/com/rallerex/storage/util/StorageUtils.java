/*
 * Finds the camera folder on external storage and maps a file path under it to a folder path
 * within the app's configured device folder.
 */
package com.rallerex.storage.util;

import android.os.Build;
import android.os.Environment;

import com.rallerex.storage.RalleRexApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

public class StorageUtils {
    public static String getCameraDirectory() {
        // Models whose lowercase name starts with the prefix checked by isVivoDevice use a folder
        // at the storage root; all others use the public DCIM directory.
        if (isVivoDevice()) {
            return Environment.getExternalStorageDirectory() + "/相机";
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        }
    }

    public static String getRelativePath(String path) {
        String cameraDirectory;
        if (isVivoDevice()) {
            // On this branch the base is the parent folder, so the camera folder's own name stays
            // in the relative part.
            cameraDirectory = new File(StorageUtils.getCameraDirectory()).getParent();
        } else {
            cameraDirectory = new File(StorageUtils.getCameraDirectory()).getAbsolutePath();
        }
        // start is the end of the base prefix and end is just past the last slash, so the file
        // name is dropped. Example: base /sdcard/DCIM and path /sdcard/DCIM/Camera/a.jpg give
        // start 12 and the slice /Camera/.
        int start = path.indexOf(cameraDirectory) + cameraDirectory.length();
        String relativePath;
        int end = path.lastIndexOf("/") + 1;
        try {
            relativePath = path.substring(start, end);
        } catch (Exception exp) {
            ThrowableExtension.printStackTrace(exp);
            relativePath = "";
        }
        // A file directly inside the base gives an empty slice, which becomes a single slash.
        if (relativePath == null || relativePath.trim().isEmpty()) {
            relativePath = "/";
        }
        return AppPrefs.getDeviceFolder(RalleRexApplication.appContext) + relativePath;
    }

    private static boolean isVivoDevice() {
        if (Build.MODEL.toLowerCase().startsWith("vivo"))
            return true;
        else
            return false;
    }
}
