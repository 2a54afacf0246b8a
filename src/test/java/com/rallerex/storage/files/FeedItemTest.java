package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.TxtReaderActivity;
import com.rallerex.storage.activity.dynamic.MoreFileActivity;
import com.rallerex.storage.activity.dynamic.MoreImageActivity;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * All files and all images of one feed item, with the feed item built as the feed
 * builds it from the app's file table (the feed's own timeline is the main screen's part).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedItemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File box;

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    private ActivityBean feedItem(String... names) throws Exception {
        box = tmp.newFolder();
        for (String name : names) {
            Files.write(new File(box, name).toPath(), name.getBytes());
        }
        standIn = FilesSupport.startBound(box);
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        FilesSupport.openMain();
        List<FileBean> files = new ArrayList<>(StorageDatabase.getInstance().getFilesInFolder(1, 0, 100, FileSort.FILE_NAME_ASC));
        return new ActivityBean(1, "phone", System.currentTimeMillis() / 1000, files.get(0).getFileType(), files.size(), files);
    }

    @Test
    public void moreFilesActOnTheBox() throws Exception {
        ActivityBean item = feedItem("b.txt", "a.txt", "c.txt");
        MoreFileActivity more = Robolectric.buildActivity(MoreFileActivity.class, MoreFileActivity.createIntent(app(), item)).setup().get();
        assertEquals("phone", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, ((ListView) more.findViewById(R.id.lv)).getAdapter().getCount());

        // rename: the dialog's confirm sits on its negative button
        row(more, "a.txt").findViewById(R.id.ll_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        FilesSupport.find(rename.getWindow().getDecorView(), EditText.class).setText("first.txt");
        ((AlertDialog) rename).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the new name", () -> new File(box, "first.txt").exists());
        waitUntil("the renamed row", () -> hasRow(more, "first.txt"));

        // delete to the trash
        row(more, "b.txt").findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        waitUntil("the row gone", () -> !hasRow(more, "b.txt"));
        assertFalse(new File(box, "b.txt").exists());
        assertEquals(1, new File(box, ".trash").list().length);

        // download
        TransferManager.getInstance().releaseResources();
        row(more, "c.txt").findViewById(R.id.ll_download).performClick();
        File copy = new File(AppPrefs.getDownloadPath(app()), "c.txt");
        waitUntil("the download", () -> TransferManager.getInstance().getDownloadHistory().size() == 1);
        assertEquals("c.txt", new String(Files.readAllBytes(copy.toPath())));

        // encrypted backup on
        row(more, "c.txt").findViewById(R.id.ll_more).performClick();
        TextView backup = ShadowDialog.getLatestDialog().findViewById(R.id.tv_encrypt_backup);
        assertEquals("加密备份", backup.getText().toString());
        backup.performClick();
        waitUntil("the backup on", () -> {
            row(more, "c.txt").findViewById(R.id.ll_more).performClick();
            return ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.tv_encrypt_backup).getText().toString().equals("取消加密备份");
        });

        // open
        ListView list = more.findViewById(R.id.lv);
        list.performItemClick(null, position(more, "c.txt"), 0);
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(TxtReaderActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void moreImagesOpenThePager() throws Exception {
        ActivityBean item = feedItem("1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg");
        MoreImageActivity more = Robolectric.buildActivity(MoreImageActivity.class,
                MoreImageActivity.createIntent(app(), item, "phone 上传")).setup().get();
        GridView grid = more.findViewById(R.id.gv);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        Intent pager = shadowOf(more).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(3, pager.getIntExtra("image_index", 0));
        assertEquals(5, ((List<?>) MemoryStore.getInstance().get("TAG_IMAGE_PAGER")).size());
        ImagePagerActivity pages = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        assertEquals(3, ((android.support.v4.view.ViewPager) pages.findViewById(R.id.vp)).getCurrentItem());
    }

    private static int position(MoreFileActivity more, String name) {
        ListView list = more.findViewById(R.id.lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileBean) list.getAdapter().getItem(i)).getFileName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasRow(MoreFileActivity more, String name) {
        return position(more, name) >= 0;
    }

    private static View row(MoreFileActivity more, String name) {
        ListView list = more.findViewById(R.id.lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position(more, name) - list.getFirstVisiblePosition());
    }
}
