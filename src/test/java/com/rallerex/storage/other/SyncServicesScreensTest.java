package com.rallerex.storage.other;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.other.OtherSupport.app;
import static com.rallerex.storage.other.OtherSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.folderOperation.FolderService;
import com.rallerex.storage.activity.weChat.MeWeChatSetting;
import com.rallerex.storage.activity.weChat.WeChatSyncService;
import com.rallerex.storage.activity.weChat.WeChatUploadingMainActivity;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.core.backup.local.bean.BackupFileBean;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job group 6: the folder sync's scan reports the phone's new files; WeChat backup is switched on,
 * its service reports WeChat's new media, and the upload screen queues them for the box.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void startBound() throws Exception {
        standIn = OtherSupport.startBound(tmp.newFolder());
        TransferManager.getInstance().releaseResources();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("action.folder");
        filter.addAction("action.wechatfolder");
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, filter);
    }

    @After
    public void stopStandIn() {
        TransferManager.getInstance().releaseResources();
        standIn.stop();
    }

    private static File newFile(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void folderScanAndWeChatBackupFindNewFilesAndQueueTheirUpload() throws Exception {
        File photo = newFile("DCIM/a.jpg");
        File weChatPhoto = newFile("pictures/WeiXin/w.jpg");
        AppPrefs.setDeviceFolder(app(), "Phone");
        app().getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putBoolean("folder_sync", true).commit();

        // the folder service's check, which its scheduler runs every minute
        FolderService folderService = Robolectric.buildService(FolderService.class).create().get();
        folderService.new UploadCheckTask().run();
        waitUntil("the folder scan", () -> !broadcasts.isEmpty());
        assertTrue(broadcasts.get(0).getStringArrayListExtra("filePaths").contains(photo.getAbsolutePath()));

        MeWeChatSetting setting = open(MeWeChatSetting.class, null);
        ((SwitchCompat) setting.findViewById(R.id.sw_smb)).setChecked(true);
        Intent toService = shadowOf(app()).getNextStartedService();
        assertEquals(WeChatSyncService.class.getName(), toService.getComponent().getClassName());
        Robolectric.buildService(WeChatSyncService.class, toService).create();
        waitUntil("the WeChat scan", () -> broadcasts.size() == 2);
        @SuppressWarnings("unchecked")
        List<BackupFileBean> found = (List<BackupFileBean>) broadcasts.get(1).getSerializableExtra("backupFileBeans");
        assertEquals(weChatPhoto.getAbsolutePath(), found.get(0).getPath());

        AppPrefs.setDeviceFolder(app(), "unknown");
        setting.findViewById(R.id.tv_backup).performClick();
        WeChatUploadingMainActivity upload = open(WeChatUploadingMainActivity.class, waitForStart(WeChatUploadingMainActivity.class));
        waitUntil("the WeChat files", () -> upload.findViewById(R.id.tl) != null
                && ((android.support.design.widget.TabLayout) upload.findViewById(R.id.tl)).getTabCount() == 2);
        upload.findViewById(R.id.tv_backup_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // queued, and on the stand-in maybe already sent: the task stays in the queue or its history
        waitUntil("the upload queued", () -> !TransferManager.getInstance().getUploadTaskMap().isEmpty());
        UploadModel queued = (UploadModel) new ArrayList<>(TransferManager.getInstance().getUploadTaskMap().values()).get(0).progress.extra1;
        assertEquals(weChatPhoto.getAbsolutePath(), queued.getPath());
        assertTrue(queued.getRemotePath(), queued.getRemotePath().endsWith("/weChat/Photo/"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
