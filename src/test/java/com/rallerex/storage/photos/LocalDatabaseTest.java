package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.activity.me.MeSettingsActivity;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.FileMetaUtil;
import com.rallerex.storage.util.HttpUtil;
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
import java.util.Collections;

import okhttp3.Request;

/** The local database, its upgrade from an older app, and resetData on logout and on the 401 reset. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        PhotoSupport.stopAppWork();
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void anOlderDatabaseIsRebuiltOnUpgrade() throws Exception {
        File path = app().getDatabasePath("database.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE t_photo_album (ALBUM_ID INTEGER PRIMARY KEY, AlbumName VARCHAR)");
        old.execSQL("INSERT INTO t_photo_album VALUES (7, 'old')");
        old.setVersion(3);
        old.close();

        Object[] kept = PhotoSupport.freshDatabase();
        try {
            assertTrue(StorageDatabase.getInstance().getAlbums().isEmpty());
            PhotoAlbum album = new PhotoAlbum();
            album.setAlbumId("3");
            album.setAlbumName("Trip");
            album.setLastFileId(12);
            album.setPhotos(new ArrayList<>());
            StorageDatabase.getInstance().saveAlbums(Collections.singletonList(album));
            assertEquals(12, StorageDatabase.getInstance().getAlbums().get(0).getLastFileId());
        } finally {
            PhotoSupport.keepDatabase(kept);
        }
    }

    /** A cached file, a queued upload and the box token, as the app holds them while in use. */
    private void useTheApp() throws Exception {
        standIn = PhotoSupport.startWithBox(tmp.newFolder());
        FileBean photo = new FileBean(5);
        photo.setFileName("a.jpg");
        photo.setFileType(2);
        StorageDatabase.getInstance().saveFiles(Collections.singletonList(photo));
        File local = tmp.newFile("b.txt");
        Files.write(local.toPath(), "b".getBytes());
        UploadModel upload = FileMetaUtil.buildUploadModelFromFile(local, "/", app(), false);
        TransferManager.getInstance().startUpload(upload, app());
        assertEquals(1, TransferManager.getInstance().getUploadTaskMap().size());
        assertTrue(!AppPrefs.getBoxToken(app()).equals("unknown"));
    }

    private void assertReset() {
        assertTrue(StorageDatabase.getInstance().getRecentMedia(0, 10).isEmpty());
        assertTrue(TransferManager.getInstance().getUploadTaskMap().isEmpty());
        assertEquals("unknown", AppPrefs.getBoxToken(app()));
        // the settings that point the app at its hosts stay
        assertEquals(standIn.loginUrl(), app().getSharedPreferences("rallerex_dev", Context.MODE_PRIVATE).getString("login_host", null));
    }

    @Test
    public void logoutClearsWhatTheAccountLeft() throws Exception {
        useTheApp();
        MeSettingsActivity settings = Robolectric.buildActivity(MeSettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertReset();
        waitForStart(WelcomeActivity.class);
    }

    @Test
    public void anExpiredSessionResetsAndAsksForTheLogin() throws Exception {
        useTheApp();
        AppPrefs.setSessionId(app(), "expired");
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getUserInfoUrl()).build(), null);

        waitForStart(LoginBaseActivity.class);
        assertReset();
    }
}
