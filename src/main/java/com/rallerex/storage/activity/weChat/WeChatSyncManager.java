package com.rallerex.storage.activity.weChat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.core.backup.local.bean.BackupFileBean;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;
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
        Context context = RalleRexApplication.appContext;
        DeviceUtil.setWeChatSyncEnabled(context, enabled);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.unregisterReceiver(reportReceiver);
        Intent service = new Intent(context, WeChatSyncService.class);
        if (enabled) {
            broadcasts.registerReceiver(reportReceiver, new IntentFilter("action.wechatfolder"));
            context.startService(service);
        } else {
            context.stopService(service);
        }
    }
}
