/*
 * Background service that finds WeChat files not yet on the storage box and broadcasts them inside
 * the app. onCreate registers a connectivity receiver and, when on Wi-Fi with a known device
 * folder, starts a single-thread executor that runs SyncTask once. SyncTask lists WeChat files and
 * passes the list to collectFiles for the pictures/WeiXin and MicroMsg Download directories. It
 * then removes entries already listed in the device's weChat backup folder and broadcasts the rest
 * under "action.wechatfolder". Finally it creates a FileObserverJni for creation events in
 * pictures/WeiXin. The receiver pauses uploads whenever the network is not Wi-Fi and reconnects
 * through SsdpBoxManager on each change, and onDestroy unregisters it and shuts the executor down.
 */
package com.rallerex.storage.activity.weChat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.NetworkType;
import com.rallerex.storage.core.backup.local.bean.BackupFileBean;
import com.rallerex.storage.data.wechat.scan.WeChatFileManager;
import com.rallerex.storage.data.wechat.store.FileDataManager;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.util.TransferManager;
import com.briridor.receiver.FileObserverJni;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeChatSyncService extends Service {

    String logTag = "WeChatSyncService : ";


    /**
     * Both paths are built once, when the class loads, from the external storage root; SyncTask
     * passes them to collectFiles.
     */
    private static String wechatPicturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "pictures" + File.separator, "WeiXin").getAbsolutePath();
    private static String wechatDownloadDir = new File(Environment.getExternalStorageDirectory() +
            File.separator + "Android" + File.separator +
            "data" + File.separator + "com.tencent.mm" + File.separator + "MicroMsg" + File.separator, "Download").getAbsolutePath();

    private NetworkChangeReceiver networkReceiver;
    private ExecutorService executor;
    private FileObserverJni fileObserver;    //文件事件观察者
    /**
     * Set only in onCreate from the detected network type; the network receiver does not update
     * it.
     */
    boolean wifiConnected;

    private List<String> pendingPaths = new ArrayList<>();
    private List<BackupFileBean> pendingFiles = new ArrayList<>();

    /**
     * 发送微信文件夹广播
     */
    private void broadcastFolder(List<BackupFileBean> backupFileBeans) {
        LogUtil.debug(logTag + " folderReceiver 发送广播");

        //发送广播
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list goes into the bundle under the key "backupFileBeans", where receivers of
        // "action.wechatfolder" read it.
        bundle.putSerializable("backupFileBeans", (Serializable) backupFileBeans);
        intent.putExtras(bundle);
        intent.setAction("action.wechatfolder");
        // LocalBroadcastManager delivers only to receivers registered with it in this app's
        // process, not to other apps.
        LocalBroadcastManager.getInstance(WeChatSyncService.this).sendBroadcast(intent);
    }

    /**
     * Cleared at the start of each SyncTask run and then replaced by that run's scan list, so it
     * ends up holding the files not yet in the backup folder.
     */
    private List<BackupFileBean> backupFileBeans = new ArrayList<>();

    /**
     * 创建微信图片目录的文件监听
     */
    private void startFileObserver() {

        LogUtil.debug("手机型号：" + Build.MODEL);

        StringBuilder stringBuilder = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append("pictures");
        stringBuilder.append(File.separator);
        stringBuilder.append("WeiXin");

        LogUtil.debug(logTag + "stringBuilder:" +  stringBuilder.toString());

        // Only file-creation events are in the mask; changes and deletions in the folder are not
        // requested.
        int mask = android.os.FileObserver.CREATE;

        fileObserver = new FileObserverJni(stringBuilder.toString(), mask);
        fileObserver.setListener(new FileEventListener(WeChatSyncService.this));

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(logTag + " startService");

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current state
        // at once and trigger a reconnect.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        }
        final String folder = AppPrefs.getDeviceFolder(RalleRexApplication.appContext);
        wifiConnected = SsdpBoxManager.getInstance().detectNetworkType(RalleRexApplication.appContext) == NetworkType.WIFI;
        // A folder of "unknown" is treated, as in WeChatUploadingMainActivity, as no device folder
        // yet, and SyncTask needs the folder to find the box's weChat directory; if either check
        // fails, onCreate does not start sync.
        if (wifiConnected && !folder.equals("unknown")) {
            startSync();
        }

    }

    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkType networkType = SsdpBoxManager.getInstance().detectNetworkType(RalleRexApplication.appContext);
            // Uploads are paused when the network is not Wi-Fi but are not resumed here, and the
            // reconnect below runs on every change.
            if (networkType != NetworkType.WIFI){
                TransferManager.getInstance().pauseUploads();
            }

            LogUtil.debug(logTag + "网络变化了,开始重新获取连接...");
            SsdpBoxManager.getInstance().connect(context, new NetworkChangeCallback(WeChatSyncService.this) );
        }
    }


    final void startSync() {
        // The null executor is the guard: sync runs once until stopSync clears the field, so
        // repeated calls do nothing.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            Runnable backupMonitor = new SyncTask();
            executor.execute(backupMonitor);
        }
    }

    private class SyncTask implements Runnable {
        @Override
        public void run() {
            backupFileBeans.clear();
            List<BackupFileBean> weiXinFileList = WeChatFileManager.getInstance().listWeChatFiles(WeChatSyncService.this);
            LogUtil.debug(logTag + "DealWithBackups weiXinFileList size:" + weiXinFileList.size());
            WeChatFileManager.getInstance().collectFiles(WeChatSyncService.this, weiXinFileList, wechatPicturesDir);
            WeChatFileManager.getInstance().collectFiles(WeChatSyncService.this, weiXinFileList, wechatDownloadDir);
            // The field now points to the scanned list itself, so the removeAll below changes that
            // list.
            backupFileBeans = weiXinFileList;

            LogUtil.debug(logTag + "DealWithBackups 本地 backupsFileList size:" + backupFileBeans.size());

            final String weChatBackupFolder = AppPrefs.getDeviceFolder(RalleRexApplication.appContext) + File.separator + "weChat";

            List<BackupFileBean> backupFiles = FileDataManager.getInstance().listFiles(weChatBackupFolder);
            LogUtil.debug("FileWeChatListener  贝壳宝 size:" + backupFiles.size());

            // removeAll drops each local entry that equals, by BackupFileBean.equals, one already
            // in the backup folder; for example, 10 local files with 7 matches leave 3 to
            // broadcast.
            backupFileBeans.removeAll(backupFiles);  //移除
            LogUtil.debug("FileWeChatListener  移除后 贝壳宝 size:" + backupFileBeans.size());

            // Nothing is broadcast when no file is left, but the observer is still created.
            if (backupFileBeans.size() > 0) {
                broadcastFolder(backupFileBeans);
            }
            startFileObserver();
        }
    }

    private void stopSync() {
        if (executor != null) {
            // shutdownNow interrupts a running SyncTask, and nulling the field lets startSync
            // create a new executor later.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(logTag + "  onDestroy");
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        stopSync();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default result, START_STICKY for current target SDKs, lets the system recreate the
        // service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }
}
