package com.rallerex.storage.util;

import android.content.Context;

import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.core.files.local.model.FileItem;

/**
 * Turns a file on the phone into the upload TransferManager queues, into a box folder.
 */
public class UploadTaskFactory {

    /** allowRepeat: upload it even if the box already has the same file. */
    public static UploadModel createUploadTask(FileItem item, String remotePath, Context context, boolean allowRepeat) {
        UploadModel model = new UploadModel();
        model.setPath(item.getPath());
        model.setAbsolutePath(1);
        model.setName(item.getFileName());
        model.setFileSize(item.getFileSize());
        model.setFileType(item.getFileType());
        model.setModifyTime(item.getModifyTime());
        model.setRemotePath(remotePath);
        model.setDeviceId(DeviceIdProvider.getDeviceId(context));
        model.setAllowRepeat(allowRepeat ? 1 : 0);
        return model;
    }
}
