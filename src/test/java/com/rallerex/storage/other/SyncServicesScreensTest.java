package com.rallerex.storage.other;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.other.OtherSupport.app;
import static com.rallerex.storage.other.OtherSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.lzy.okserver.upload.UploadTask;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.folderOperation.FolderService;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.SynchronousFolderActivity;
import com.rallerex.storage.activity.weChat.MeWeChatSetting;
import com.rallerex.storage.activity.weChat.WeChatSyncService;
import com.rallerex.storage.activity.weChat.WeChatUploadingMainActivity;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job group 6: folder sync switched on uploads the phone's files its scan finds into the box's sync
 * folder; WeChat backup switched on uploads the WeChat media its service finds, which its upload
 * screen then counts as backed up, and that screen queues the rest for the box.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File boxFolder;

    @Before
    public void startBound() throws Exception {
        boxFolder = tmp.newFolder();
        standIn = OtherSupport.startBound(boxFolder);
        TransferManager.getInstance().releaseResources();
        AppPrefs.setDeviceFolder(app(), "Phone");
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

    /** The service that the screen started, created as the system would. */
    private static <T extends Service> T startedService(Class<T> service) {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(service, started).create().get();
    }

    /** The app's copy of the box's files catches up, as the main screen has it do. */
    private static void syncBoxFiles() throws InterruptedException {
        CountDownLatch synced = new CountDownLatch(1);
        GlobalUpdater.getInstance().startUpdate(new GlobalUpdater.UpdateCallback() {
            @Override
            public void onUpdateFinished(int fileCount) {
                synced.countDown();
            }

            @Override
            public void onUpdateFailed(String errorMessage) {
            }
        });
        assertTrue(synced.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void folderSyncOnUploadsTheScannedFilesOnceIntoTheSyncFolderAndOffStopsIt() throws Exception {
        File photo = newFile("DCIM/a.jpg");
        SynchronousFolderActivity screen = open(SynchronousFolderActivity.class, null);
        SwitchCompat sync = screen.findViewById(R.id.sw_synchronous);
        sync.setChecked(true);
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // the folder service's check, which its scheduler runs every minute
        FolderService service = startedService(FolderService.class);
        service.new UploadCheckTask().run();
        File onBox = new File(boxFolder, "Phone/bakpal_sync" + photo.getAbsolutePath());
        waitUntil("the file on the box", onBox::exists);
        // the next check finds it synced
        syncBoxFiles();
        List<String> reported = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(String.valueOf(intent.getStringArrayListExtra("filePaths")));
            }
        }, new IntentFilter("action.folder"));
        service.new UploadCheckTask().run();
        waitUntil("the next check", () -> !reported.isEmpty());
        assertEquals("[]", reported.get(0));

        sync.setChecked(false);
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(DeviceUtil.isFolderSyncEnabled(app()));
        assertEquals(FolderService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void weChatBackupUploadsWhatItsServiceFindsCountsItBackedUpAndTheScreenBacksUpTheRest() throws Exception {
        File weChatPhoto = newFile("pictures/WeiXin/w.jpg");
        MeWeChatSetting setting = open(MeWeChatSetting.class, null);
        ((SwitchCompat) setting.findViewById(R.id.sw_smb)).setChecked(true);
        startedService(WeChatSyncService.class);
        waitUntil("the WeChat file on the box", () -> new File(boxFolder, "Phone/weChat/Photo/w.jpg").exists());
        syncBoxFiles();

        File newer = newFile("pictures/WeiXin/w2.jpg");
        setting.findViewById(R.id.tv_backup).performClick();
        WeChatUploadingMainActivity upload = open(WeChatUploadingMainActivity.class, waitForStart(WeChatUploadingMainActivity.class));
        ViewPager pages = upload.findViewById(R.id.wx_vp);
        waitUntil("the WeChat files", () -> pages.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView backedUp = (ListView) ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        assertEquals(1, backedUp.getCount());
        assertEquals("w.jpg", backedUp.getItemAtPosition(0));

        TransferManager.getInstance().releaseResources();
        upload.findViewById(R.id.tv_backup_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // queued, and on the stand-in maybe already sent: the task stays in the queue or its history
        waitUntil("the upload queued", () -> !TransferManager.getInstance().getUploadTaskMap().isEmpty());
        List<UploadTask<?>> queued = new ArrayList<>(TransferManager.getInstance().getUploadTaskMap().values());
        assertEquals(1, queued.size());
        assertEquals(newer.getAbsolutePath(), ((UploadModel) queued.get(0).progress.extra1).getPath());
        assertTrue(((UploadModel) queued.get(0).progress.extra1).getRemotePath().endsWith("/weChat/Photo/"));

        // backing up all again, once that upload is done, sends the same time, in seconds
        waitUntil("the upload done", () -> TransferManager.getInstance().getUploadHistory().size() == 1);
        upload.findViewById(R.id.tv_backup_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the second upload queued", () -> TransferManager.getInstance().getUploadTaskMap().size() == 2);
        for (UploadTask<?> task : TransferManager.getInstance().getUploadTaskMap().values()) {
            assertEquals(newer.lastModified() / 1000, ((UploadModel) task.progress.extra1).getModifyTime());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
