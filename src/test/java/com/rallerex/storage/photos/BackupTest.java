package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.showUploadAlumPhotoActivity.LocalAlbumActivity;
import com.rallerex.storage.showUploadAlumPhotoActivity.UploadAlbumPhotoActivity;
import com.rallerex.storage.showUploadAlumPhotoActivity.photolist.NotUploadedPhotoList;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Backing up the phone's camera photos from the photo tab: pick a folder, pick photos,
 * upload; the box files them in this phone's backup folder, and the "uploaded" tab shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        PhotoSupport.stopAppWork();
        PhoneMediaStore.PHOTOS.clear();
        standIn.stop();
    }

    private static String tabs(UploadAlbumPhotoActivity screen) {
        TabLayout tabs = screen.findViewById(R.id.tl);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    private static UploadAlbumPhotoActivity open(Intent intent) throws InterruptedException {
        UploadAlbumPhotoActivity screen = Robolectric.buildActivity(UploadAlbumPhotoActivity.class, intent).setup().get();
        waitUntil("the three tabs", () -> ((TabLayout) screen.findViewById(R.id.tl)).getTabCount() == 3);
        return screen;
    }

    /** Two photos in the phone's camera folder, listed by its media store and readable. */
    private static File twoCameraPhotos() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg"}) {
            File photo = new File(camera, name);
            PhotoSupport.writeImage(photo);
            PhoneMediaStore.PHOTOS.add(photo);
        }
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return camera;
    }

    /** The photo tab's folder list, with the camera folder tapped. */
    private static LocalAlbumActivity openCameraFolder() throws Exception {
        LocalAlbumActivity albums = Robolectric.buildActivity(LocalAlbumActivity.class,
                new Intent(app(), LocalAlbumActivity.class).putExtra("position", "local")).setup().get();
        ListView folders = albums.findViewById(R.id.lv);
        waitUntil("the camera folder", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        return albums;
    }

    /** The photo grid of the "not uploaded" tab, once its view is there. */
    private static GridView unuploadedGrid(UploadAlbumPhotoActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotUploadedPhotoList && f.getView() != null) {
                return f.getView().findViewById(R.id.gv);
            }
        }
        return null;
    }

    @Test
    public void uploadsChosenPhotosIntoThePhonesBackupFolder() throws Exception {
        File camera = twoCameraPhotos();
        File box = tmp.newFolder();
        standIn = PhotoSupport.startWithBox(box);

        // from the photo tab: the camera folder, then its photos
        LocalAlbumActivity albums = openCameraFolder();
        Intent pick = waitForStart(UploadAlbumPhotoActivity.class);
        UploadAlbumPhotoActivity screen = open(pick);
        assertEquals("未上传(2) 已上传(0) 全部(2)", tabs(screen));
        assertFalse(screen.findViewById(R.id.btn_upload).isEnabled());
        screen.findViewById(R.id.tv_choose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(app().getString(R.string.transmission_upload_count, 2), ((android.widget.Button) screen.findViewById(R.id.btn_upload)).getText().toString());
        screen.findViewById(R.id.btn_upload).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(albums).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(albums.isFinishing());

        waitUntil("both uploaded", () -> TransferManager.getInstance().getUploadHistory().size() == 2);
        File backup = new File(box, Build.MODEL);
        assertArrayEquals(Files.readAllBytes(new File(camera, "IMG_1.jpg").toPath()),
                Files.readAllBytes(new File(backup, "IMG_1.jpg").toPath()));

        // the next time, the box's listing tells which are uploaded
        PhotoSupport.fetchBoxFiles();
        com.rallerex.storage.util.MemoryStore.getInstance().put("TAG_LOCAL_ALBUM", pickedFolder(albums));
        assertEquals("未上传(0) 已上传(2) 全部(2)", tabs(open(pick)));
    }

    @Test
    public void deselectAllUnpicksADatePickedThroughItsHeader() throws Exception {
        twoCameraPhotos();
        standIn = PhotoSupport.startWithBox(tmp.newFolder());

        openCameraFolder();
        UploadAlbumPhotoActivity screen = open(waitForStart(UploadAlbumPhotoActivity.class));
        waitUntil("the date header", () -> unuploadedGrid(screen) != null && unuploadedGrid(screen).getAdapter() != null);
        GridView grid = unuploadedGrid(screen);
        // the first cell is the date's header: its "select all" picks both photos
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Button upload = screen.findViewById(R.id.btn_upload);
        assertEquals(app().getString(R.string.transmission_upload_count, 2), upload.getText().toString());

        screen.findViewById(R.id.tv_choose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(app().getString(R.string.transmission_upload), upload.getText().toString());
        assertFalse(upload.isEnabled());
    }

    private static Object pickedFolder(LocalAlbumActivity albums) {
        ListView folders = albums.findViewById(R.id.lv);
        return folders.getAdapter().getItem(0);
    }
}
