package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.listView;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.file.File_ListViewActivity;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showFileSearchActivity.view.File_Search_Activity;
import com.rallerex.storage.showMainActivity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search the box's files by name from the file tab, and open a folder found. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File_Search_Activity search;

    @Before
    public void start() throws Exception {
        File box = tmp.newFolder();
        new File(box, "Reports").mkdir();
        Files.write(new File(box, "Reports/q1.txt").toPath(), "1".getBytes());
        Files.write(new File(box, "Reports/report-2.txt").toPath(), "2".getBytes());
        Files.write(new File(box, "notes.txt").toPath(), "n".getBytes());
        Files.write(new File(box, "50% off.txt").toPath(), "5".getBytes());
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 3);
        listView(main).findViewById(R.id.rl_serach).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(File_Search_Activity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(File_Search_Activity.class, intent).setup().get();
    }

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void findsByNameAndOpensAFolder() throws Exception {
        type("REPORT");
        waitUntil("the hits", () -> results().equals(Arrays.asList("Reports", "report-2.txt")));

        ListView list = search.findViewById(R.id.lv);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        File_ListViewActivity folder = Robolectric.buildActivity(File_ListViewActivity.class, intent).setup().get();
        waitUntil("the folder", () -> folderNames(folder).equals(Arrays.asList("q1.txt", "report-2.txt")));
        assertEquals("Reports", ((TextView) folder.findViewById(R.id.title)).getText().toString());

        folder.findViewById(R.id.tool_tv1).performClick();
        waitUntil("the bottom bar", () -> folder.getSupportFragmentManager().findFragmentByTag("FileTabBar") != null);
        assertNotNull(folder.findViewById(R.id.bottom_bar_container));
    }

    @Test
    public void noHits() throws Exception {
        type("zzz");
        waitUntil("an empty result", () -> ((ListView) search.findViewById(R.id.lv)).getAdapter() != null);
        assertEquals(0, results().size());
    }

    @Test
    public void findsANameWithAPercentSign() throws Exception {
        type("50%");
        waitUntil("the result", () -> ((ListView) search.findViewById(R.id.lv)).getAdapter() != null);
        assertEquals(Arrays.asList("50% off.txt"), results());
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.et)).setText(text);
    }

    private List<String> results() {
        List<String> names = new ArrayList<>();
        ListView list = search.findViewById(R.id.lv);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((FileBean) list.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    private static List<String> folderNames(File_ListViewActivity activity) {
        List<String> names = new ArrayList<>();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.lv_container);
        ListView list = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.lv);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileBean) {
                names.add(((FileBean) item).getFileName());
            }
        }
        return names;
    }
}
