package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.listFragment;
import static com.rallerex.storage.files.FilesSupport.listView;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 14: the add menu hands the current folder's box path to the two upload screens. */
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

    private static Intent addMenu(MainActivity main, int item) {
        listView(main).findViewById(R.id.iv_add).performClick();
        ListView menu = (ListView) shadowOf(FilesSupport.app()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        return shadowOf(main).getNextStartedActivity();
    }
}
