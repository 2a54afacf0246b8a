package com.rallerex.storage.activity.weChat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.core.backup.local.bean.BackupFileBean;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.FolderSyncManager;
import com.rallerex.storage.util.TransferManager;

import java.util.List;

/**
 * Whether this phone's WeChat files are synced to the box: the setting the WeChat sync screens
 * switch. On, WeChatSyncService runs and the files it reports (LocalBroadcast
 * "action.wechatfolder") are uploaded as WeChatUploadingMainActivity uploads them; off, it stops.
 */
public class WeChatSyncManager {

    private static final WeChatSyncManager INSTANCE = new WeChatSyncManager();

    private final BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            @SuppressWarnings("unchecked")
            List<BackupFileBean> files = (List<BackupFileBean>) intent.getSerializableExtra("backupFileBeans");
            TransferManager.getInstance().startUploads(WeChatUploadingMainActivity.createUploadTasks(files,
                    AppPrefs.getDeviceFolder(context), context), true, context);
        }
    };

    public static WeChatSyncManager getInstance() {
        return INSTANCE;
    }

    public void setSyncEnabled(boolean enabled) {
        DeviceUtil.setWeChatSyncEnabled(RalleRexApplication.appContext, enabled);
        FolderSyncManager.switchService(enabled, WeChatSyncService.class, reportReceiver, "action.wechatfolder");
    }
}
