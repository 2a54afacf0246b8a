package com.rallerex.storage.main;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.me.MeSupport.app;
import static com.rallerex.storage.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.upload.UploadTask;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.me.MeSupport;
import com.rallerex.storage.photos.PhoneMediaStore;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showMeTransferActivity.MeTransferActivity;
import com.rallerex.storage.showUploadAlumPhotoActivity.UploadAlbumPhotoActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** The feed's reminder of the phone's photos not on the box yet, and backing them up. */
@RunWith(RobolectricTestRunner.class)
public class BackupCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private MainActivity main;

    @Before
    public void openFeedWithTwoNewPhotos() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        PhoneMediaStore.PHOTOS.clear();
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg"}) {
            File photo = new File(camera, name);
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            PhoneMediaStore.PHOTOS.add(photo);
        }
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        standIn = MeSupport.startBound(tmp.newFolder());
        main = MeSupport.main;
        waitUntil("the reminder", () -> text(main, R.id.tv_locaclpic_count).equals("2 张照片未备份"));
    }

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void backsUpThePhonesNewPhotos() throws Exception {
        main.findViewById(R.id.btn_backup).performClick();
        MeSupport.confirm(MeSupport.waitForDialog());
        waitUntil("the uploads", () -> TransferManager.getInstance().getUploadTaskMap().size() == 2);
        // on the box they count as today's backups, and the feed shows them under the phone's name
        waitUntil("today's backups", () -> text(main, R.id.tv_today_backup).equals("2 项"));
        waitUntil("the phone's photos in the feed", () -> {
            for (ActivityBean group : ((BaseQuickAdapter<ActivityBean, ?>) ((RecyclerView) main.findViewById(R.id.rv)).getAdapter()).getData()) {
                if (group.getDeviceName().equals("robolectric") && group.getFileCount() == 2) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The transfer card under the reminder, with uploads that failed while the box was away. */
    @Test
    public void transferCardResumesStoppedUploadsAndOpensTheTransferList() throws Exception {
        // the box restarts after a network reset and is away for a while
        try (Response reset = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getNetworkResetUrl())
                .post(new FormBody.Builder().build()).build()).execute()) {
            assertTrue(reset.isSuccessful());
        }
        main.findViewById(R.id.btn_backup).performClick();
        MeSupport.confirm(MeSupport.waitForDialog());
        waitUntil("the uploads failed", () -> uploads(Progress.ERROR) == 2);
        RecyclerView feed = main.findViewById(R.id.rv);
        // the failures reach the feed's card on the main thread after their tasks have them
        waitUntil("the card stopped", () -> {
            feed.measure(0, 0);
            feed.layout(0, 0, 1000, 10000);
            return feed.findViewById(R.id.transfer_paused).getVisibility() == View.VISIBLE;
        });
        View card = feed.findViewById(R.id.rl_pb);
        ImageView state = feed.findViewById(R.id.iv_status_change);

        waitUntil("the box back", () -> {
            try (Response info = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getInfoUrl()).build()).execute()) {
                return info.isSuccessful();
            } catch (IOException e) {
                return false;
            }
        });
        // nothing runs: a tap starts the transfers again
        card.performClick();
        assertEquals(R.drawable.icn_list_pause, shadowOf(state.getDrawable()).getCreatedFromResId());
        waitUntil("the uploads done", () -> uploads(Progress.FINISH) == 2);

        ((View) card.getParent()).performClick();
        ShadowActivity.IntentForResult transfers = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MeTransferActivity.class.getName(), transfers.intent.getComponent().getClassName());
        // the fragment's request code, under the fragment's index
        assertEquals(255, transfers.requestCode & 0xffff);
    }

    private static int uploads(int status) {
        int n = 0;
        for (UploadTask<?> task : TransferManager.getInstance().getUploadTaskMap().values()) {
            n += task.progress.status == status ? 1 : 0;
        }
        return n;
    }

    @Test
    public void opensThePhotosToPickFrom() throws Exception {
        main.findViewById(R.id.tv_wifi_name).performClick();
        assertEquals(1, waitForStart(UploadAlbumPhotoActivity.class).getIntExtra("type", 0));
    }
}
