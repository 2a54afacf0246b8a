package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showLocalFile2Upload.LocalFile2UploadActivity;
import com.rallerex.storage.showLocalFile2Upload.view.SelectPathForUploadActivity;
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

/** Any phone file uploaded into a box folder chosen in the folder picker. */
@RunWith(RobolectricTestRunner.class)
public class UploadIntoFolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        PhotoSupport.stopAppWork();
        standIn.stop();
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the row showing {@code name} in the list once it is there. */
    private static void tap(ListView list, String name) throws InterruptedException {
        int[] at = {-1};
        waitUntil(name, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                String shown = item instanceof File ? ((File) item).getName() : item instanceof FileBean ? ((FileBean) item).getFileName() : null;
                if (name.equals(shown)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        frame();
    }

    /** The list of the folder the picker shows now (the top one of its stacked folder lists). */
    private static ListView shownFolder(SelectPathForUploadActivity picker) {
        ListView shown = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.rallerex.storage.showFilePositionActivity.FileListFragment && f.getView() != null) {
                shown = f.getView().findViewById(R.id.lv);
            }
        }
        return shown;
    }

    @Test
    public void uploadsAPickedFileIntoAPickedFolder() throws Exception {
        File phone = Environment.getExternalStorageDirectory();
        new File(phone, "Download").mkdirs();
        File report = new File(phone, "Download/report.pdf");
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes());
        File box = tmp.newFolder();
        new File(box, "Docs").mkdir();
        new File(box, "Music").mkdir();
        standIn = PhotoSupport.startWithBox(box);
        PhotoSupport.fetchBoxFiles();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        LocalFile2UploadActivity screen = Robolectric.buildActivity(LocalFile2UploadActivity.class).setup().get();
        ListView files = screen.findViewById(R.id.lv);
        tap(files, "Download");
        tap(files, "report.pdf");
        assertEquals(app().getString(R.string.transmission_upload_count, 1), ((Button) screen.findViewById(R.id.btn_upload)).getText().toString());

        screen.findViewById(R.id.btn_upload2).performClick();
        Intent pick = waitForStart(SelectPathForUploadActivity.class);
        SelectPathForUploadActivity picker = Robolectric.buildActivity(SelectPathForUploadActivity.class, pick).setup().get();
        frame();
        tap(shownFolder(picker), "Docs");
        waitUntil("in Docs", () -> ((TextView) picker.findViewById(R.id.tv_title)).getText().toString().equals("Docs"));
        picker.findViewById(R.id.btn).performClick();
        assertEquals(99, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(pick, 99, shadowOf(picker).getResultIntent());
        assertEquals(app().getString(R.string.file_upload_to, "/Docs"), ((Button) screen.findViewById(R.id.btn_upload2)).getText().toString());

        screen.findViewById(R.id.btn_upload).performClick();
        assertTrue(screen.isFinishing());
        waitUntil("uploaded", () -> TransferManager.getInstance().getUploadHistory().size() == 1);
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(box, "Docs/report.pdf").toPath()));
    }

    @Test
    public void sendsARepeatedUploadAgain() throws Exception {
        File plan = new File(Environment.getExternalStorageDirectory(), "Documents/plan-a.txt");
        plan.getParentFile().mkdirs();
        Files.write(plan.toPath(), "plan a".getBytes());
        File box = tmp.newFolder();
        new File(box, "Projects").mkdir();
        standIn = PhotoSupport.startWithBox(box);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        for (int sent = 1; sent <= 2; sent++) {
            LocalFile2UploadActivity screen = Robolectric.buildActivity(LocalFile2UploadActivity.class,
                    new Intent(app(), LocalFile2UploadActivity.class).putExtra("path", "/Projects")).setup().get();
            ListView files = screen.findViewById(R.id.lv);
            tap(files, "Documents");
            tap(files, "plan-a.txt");
            screen.findViewById(R.id.btn_upload).performClick();
            int uploads = sent;
            waitUntil("upload " + uploads, () -> TransferManager.getInstance().getUploadHistory().size() == uploads);
        }
        assertEquals(2, new File(box, "Projects").list().length);
    }
}
