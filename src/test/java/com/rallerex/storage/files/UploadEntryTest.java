package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.listFragment;
import static com.rallerex.storage.files.FilesSupport.listView;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.showLocalFile2Upload.LocalFile2UploadActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showUploadAlumPhotoActivity.LocalAlbumActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The add menu hands the current folder's box path to the two upload screens. */
@RunWith(RobolectricTestRunner.class)
public class UploadEntryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void uploadScreensGetTheCurrentFolder() throws Exception {
        File box = tmp.newFolder();
        new File(box, "Docs/Old").mkdirs();
        Files.write(new File(box, "Docs/a.txt").toPath(), "a".getBytes());
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 1);

        Intent local = addMenu(main, 2);
        assertEquals(LocalFile2UploadActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("/", local.getStringExtra("path"));

        tapRow(main, "Docs");
        waitUntil("the subfolder", () -> names(main).size() == 2 && listFragment(main).getCurrentDir().getFileId() != 1);
        Intent album = addMenu(main, 0);
        assertEquals(LocalAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("/Docs", album.getStringExtra("path"));
    }

    @Test
    public void backClosesTheLocalUploadScreenWhenStorageIsDenied() throws Exception {
        File box = tmp.newFolder();
        Files.write(new File(box, "a.txt").toPath(), "a".getBytes());
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        shadowOf(FilesSupport.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LocalFile2UploadActivity local = Robolectric.buildActivity(LocalFile2UploadActivity.class, addMenu(main, 2)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(local).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        local.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(local.getString(R.string.error_read_storage_permission_denied), ShadowToast.getTextOfLatestToast());

        local.onBackPressed();
        assertTrue(local.isFinishing());
    }

    private static Intent addMenu(MainActivity main, int item) {
        listView(main).findViewById(R.id.iv_add).performClick();
        ListView menu = (ListView) shadowOf(FilesSupport.app()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        return shadowOf(main).getNextStartedActivity();
    }
}
