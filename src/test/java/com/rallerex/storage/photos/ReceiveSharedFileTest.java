package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.OtherAppEnterActivity;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.showLocalFile2Upload.view.SelectPathForUploadActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

/** A file another app shares comes in through the share sheet and is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveSharedFileTest {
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

    /** What another app's share sheet sends, resolved the way Android picks the receiving screen. */
    private Intent shared(Uri uri) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri);
        send.setClipData(ClipData.newRawUri("", uri));
        List<ResolveInfo> receivers = app().getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, receivers.size());
        assertEquals(OtherAppEnterActivity.class.getName(), receivers.get(0).activityInfo.name);
        return send.setClassName(app(), OtherAppEnterActivity.class.getName());
    }

    @Test
    public void withoutABoxLoginItOffersTheLogin() throws Exception {
        File photo = tmp.newFile("shared.jpg");
        PhotoSupport.writeImage(photo);
        OtherAppEnterActivity screen = Robolectric.buildActivity(OtherAppEnterActivity.class, shared(Uri.fromFile(photo))).setup().get();
        assertEquals("shared.jpg", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        screen.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView login = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app().getString(R.string.to_login), login.getText().toString());
        login.performClick();
        waitForStart(WelcomeActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uploadsTheFileIntoTheChosenFolder() throws Exception {
        File photo = tmp.newFile("shared.jpg");
        PhotoSupport.writeImage(photo);
        File box = tmp.newFolder();
        new File(box, "Inbox").mkdir();
        standIn = PhotoSupport.startWithBox(box);
        PhotoSupport.fetchBoxFiles();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OtherAppEnterActivity screen = Robolectric.buildActivity(OtherAppEnterActivity.class, shared(Uri.fromFile(photo))).setup().get();

        screen.findViewById(R.id.rl_path).performClick();
        Intent pick = waitForStart(SelectPathForUploadActivity.class);
        shadowOf(screen).receiveResult(pick, 99, new Intent().putExtra("path", "/Inbox"));
        assertEquals("/Inbox", ((TextView) screen.findViewById(R.id.tv_position)).getText().toString());
        screen.findViewById(R.id.btn).performClick();
        waitForStart(MainActivity.class);
        waitUntil("uploaded", () -> TransferManager.getInstance().getUploadHistory().size() == 1);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(box, "Inbox/shared.jpg").toPath()));
    }

    @Test
    public void uploadsAContentShareFromAnotherApp() throws Exception {
        SharingApp.photo = tmp.newFile("IMG_7.jpg");
        PhotoSupport.writeImage(SharingApp.photo);
        Uri uri = Uri.parse("content://com.gallery.files/photos/7");
        Robolectric.setupContentProvider(SharingApp.class, uri.getAuthority());
        File box = tmp.newFolder();
        standIn = PhotoSupport.startWithBox(box);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OtherAppEnterActivity screen = Robolectric.buildActivity(OtherAppEnterActivity.class, shared(uri)).setup().get();
        assertEquals("IMG_7.jpg", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        screen.findViewById(R.id.btn).performClick();
        waitUntil("uploaded", () -> TransferManager.getInstance().getUploadHistory().size() == 1);
        assertArrayEquals(Files.readAllBytes(SharingApp.photo.toPath()),
                Files.readAllBytes(new File(box, Build.MODEL + "/IMG_7.jpg").toPath()));
    }

    @Test
    public void aShareThatResolvesToNoFileOpensWithoutOne() {
        Uri uri = Uri.parse("content://com.gallery.gone/photos/8");
        OtherAppEnterActivity screen = Robolectric.buildActivity(OtherAppEnterActivity.class, shared(uri)).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
    }

    /** Another app's provider, as apps share today: a display name and a size, no path, and the file through openFile. */
    public static class SharingApp extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = projection[c].equals(OpenableColumns.DISPLAY_NAME) ? photo.getName()
                        : projection[c].equals(OpenableColumns.SIZE) ? (Object) photo.length() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
