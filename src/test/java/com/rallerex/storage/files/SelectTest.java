package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.bottomBar;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.row;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.showMainActivity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** "choose" turns on selection with the bottom bar; a folder in the selection cannot be downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void selectionDrivesTheBottomBar() throws Exception {
        File box = tmp.newFolder();
        new File(box, "Docs").mkdir();
        Files.write(new File(box, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(box, "b.txt").toPath(), "b".getBytes());
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 3);

        main.findViewById(R.id.tool_tv1).performClick();
        waitUntil("the bottom bar", () -> bottomBar(main) != null);
        assertEquals(View.VISIBLE, row(main, "a.txt").findViewById(R.id.ib_select).getVisibility());
        assertFalse(bottomBar(main).findViewById(R.id.ll_delete).isEnabled());

        tapRow(main, "a.txt");
        tapRow(main, "b.txt");
        assertTrue(bottomBar(main).findViewById(R.id.ll_download).isEnabled());
        assertTrue(bottomBar(main).findViewById(R.id.ll_delete).isEnabled());
        tapRow(main, "Docs");
        assertFalse(bottomBar(main).findViewById(R.id.ll_download).isEnabled());
        assertTrue(bottomBar(main).findViewById(R.id.ll_move).isEnabled());

        main.findViewById(R.id.tool_tv1).performClick();
        waitUntil("the bar gone", () -> bottomBar(main) == null);
        assertEquals("选择", ((TextView) main.findViewById(R.id.tool_tv1)).getText().toString());
        assertEquals(View.GONE, row(main, "a.txt").findViewById(R.id.ib_select).getVisibility());
    }
}
