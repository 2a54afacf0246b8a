package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.app;
import static com.rallerex.storage.files.FilesSupport.bottomBar;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.row;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Files go from the box into the phone's download folder and show in the transfer list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File box;

    @Before
    public void start() throws Exception {
        box = tmp.newFolder();
        new File(box, "Docs").mkdir();
        Files.write(new File(box, "Docs/a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(box, "b.bin").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(box, "c.txt").toPath(), "gamma".getBytes());
        standIn = FilesSupport.startBound(box);
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        TransferManager.getInstance().releaseResources();
    }

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void downloadsSelectedFilesAndARowsFile() throws Exception {
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 3);
        main.findViewById(R.id.tool_tv1).performClick();
        waitUntil("the bottom bar", () -> bottomBar(main) != null);
        tapRow(main, "b.bin");
        tapRow(main, "c.txt");
        bottomBar(main).findViewById(R.id.ll_download).performClick();

        File folder = new File(AppPrefs.getDownloadPath(app()));
        waitUntil("two downloads", () -> TransferManager.getInstance().getDownloadHistory().size() == 2);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(folder, "b.bin").toPath()));
        assertEquals("gamma", new String(Files.readAllBytes(new File(folder, "c.txt").toPath())));
        waitUntil("the toast", () -> ShadowToast.showedToast("已添加到下载列表"));
        waitUntil("selection off", () -> bottomBar(main) == null);

        // one file from its row's action strip, in a subfolder
        tapRow(main, "Docs");
        waitUntil("the subfolder", () -> names(main).contains("a.txt"));
        row(main, "a.txt").findViewById(R.id.ll_download).performClick();
        waitUntil("the third download", () -> TransferManager.getInstance().getDownloadHistory().size() == 3);
        assertEquals("alpha", new String(Files.readAllBytes(new File(folder, "a.txt").toPath())));
    }

    @Test
    public void aFileGoneFromTheBoxFailsInTheList() throws Exception {
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 3);
        Files.delete(new File(box, "c.txt").toPath());
        row(main, "c.txt").findViewById(R.id.ll_download).performClick();
        waitUntil("the failed download", () -> !TransferManager.getInstance().getDownloadTasks().isEmpty()
                && TransferManager.getInstance().getDownloadTasks().get(0).progress.status == Progress.ERROR);
        DownloadTask task = TransferManager.getInstance().getDownloadTasks().get(0);
        assertEquals("c.txt", task.progress.fileName);
        assertFalse(new File(AppPrefs.getDownloadPath(app()), "c.txt").exists());
    }
}
