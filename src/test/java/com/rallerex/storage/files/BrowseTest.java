package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.listFragment;
import static com.rallerex.storage.files.FilesSupport.listView;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The file tab lists the box's folders from the app's file table, refreshes from the box, pages by 50. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void listsRefreshesAndOpensASubfolder() throws Exception {
        File box = tmp.newFolder();
        new File(box, "Docs").mkdir();
        Files.write(new File(box, "Docs/a.txt").toPath(), "a".getBytes());
        Files.write(new File(box, "b.pdf").toPath(), "b".getBytes());
        Files.write(new File(box, "c.mp3").toPath(), "c".getBytes());
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        waitUntil("the rows the start-up update stored", () -> names(main).equals(Arrays.asList("Docs", "b.pdf", "c.mp3")));

        Files.write(new File(box, "d.txt").toPath(), "d".getBytes());
        Files.write(new File(box, "Docs/e.txt").toPath(), "e".getBytes());
        ((SmartRefreshLayout) listFragment(main).getView().findViewById(R.id.xrefreshview)).autoRefresh();
        waitUntil("the refreshed listing", () -> names(main).contains("d.txt"));
        assertEquals(4, names(main).size());
        // the refresh also brings the box's changes into the file table that folder pages read
        waitUntil("the file table updated", () -> !StorageDatabase.getInstance().searchFiles("e.txt", 0, 10).isEmpty());

        tapRow(main, "Docs");
        waitUntil("the subfolder", () -> listFragment(main).getCurrentDir().getFileName().equals("Docs")
                && names(main).size() == 2 && names(main).containsAll(Arrays.asList("a.txt", "e.txt")));
        assertEquals("Docs", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_back).getVisibility());

        main.onBackPressed();
        waitUntil("the root again", () -> listFragment(main).getCurrentDir().getFileId() == 1);
    }

    @Test
    public void pagesOfFiftyLoadMore() throws Exception {
        File box = tmp.newFolder();
        for (int i = 0; i < 55; i++) {
            Files.write(new File(box, String.format("f%02d.txt", i)).toPath(), new byte[]{(byte) i});
        }
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        waitUntil("the first page", () -> names(main).size() == 50);
        ListView list = listView(main);
        list.setSelection(list.getCount() - 1);
        waitUntil("the second page", () -> names(main).size() == 55);
    }
}
