package com.rallerex.storage.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.activity.folderOperation.FolderService;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.core.files.local.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Whether this phone's folders are synced to the box: the setting the folder sync screen turns on.
 * On, FolderService runs and the files its scans report (LocalBroadcast "action.folder") are
 * uploaded into the box's sync folder; off, it stops.
 */
public class FolderSyncManager {

    private static final FolderSyncManager INSTANCE = new FolderSyncManager();

    /** Each reported file goes to the place FolderService.toSavePath names in the phone's folder on the box. */
    private final BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<UploadModel> uploads = new ArrayList<>();
            for (String path : intent.getStringArrayListExtra("filePaths")) {
                File file = new File(path);
                FileItem item = new FileItem(path, file.getName(), file.length(), file.lastModified() / 1000,
                        FileUtil.getFileType(file.getName()));
                String folder = "/" + AppPrefs.getDeviceFolder(context) + FolderService.toSavePath(file.getParent()) + "/";
                uploads.add(UploadTaskFactory.createUploadTask(item, folder, context, false));
            }
            TransferManager.getInstance().startUploads(uploads, true, context);
        }
    };

    public static FolderSyncManager getInstance() {
        return INSTANCE;
    }

    public void setSyncEnabled(boolean enabled) {
        DeviceUtil.setFolderSyncEnabled(RalleRexApplication.appContext, enabled);
        switchService(enabled, FolderService.class, reportReceiver, "action.folder");
    }

    /** A sync switched on starts its service and takes the service's reports; off, it stops both. */
    public static void switchService(boolean enabled, Class<? extends Service> service, BroadcastReceiver reports,
                                     String reportAction) {
        Context context = RalleRexApplication.appContext;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.unregisterReceiver(reports);
        if (enabled) {
            broadcasts.registerReceiver(reports, new IntentFilter(reportAction));
            context.startService(new Intent(context, service));
        } else {
            context.stopService(new Intent(context, service));
        }
    }
}
