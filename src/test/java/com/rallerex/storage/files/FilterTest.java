package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.showDynamicFragment.view.activity.StorageCapacityStatusActivity;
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
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The file tab shows one category, chosen in its filter or on the storage details screen. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        File box = tmp.newFolder();
        new File(box, "Docs").mkdir();
        for (String name : new String[]{"Docs/a.txt", "b.pdf", "c.mp3", "p.jpg", "Docs/q.png", "v.mp4", "x.bin"}) {
            Files.write(new File(box, name).toPath(), name.getBytes());
        }
        standIn = FilesSupport.startBound(box);
    }

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void filterShowsOneCategoryThenAllAgain() throws Exception {
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 6);

        pick(main, 3); // audio
        waitUntil("the music", () -> names(main).equals(Collections.singletonList("c.mp3")));
        assertEquals("音乐", ((TextView) main.findViewById(R.id.tool_tv2)).getText().toString());

        pick(main, 1); // photos, from every folder
        waitUntil("the photos", () -> names(main).size() == 2 && names(main).containsAll(Arrays.asList("p.jpg", "q.png")));

        pick(main, 0); // all: the folder again
        waitUntil("the root again", () -> names(main).size() == 6);
        assertEquals("分类", ((TextView) main.findViewById(R.id.tool_tv2)).getText().toString());
    }

    @Test
    public void storageDetailsOpensACategory() throws Exception {
        MainActivity main = openFileTab();
        main.findViewById(R.id.rb_dynamic).performClick();
        StorageCapacityStatusActivity details = Robolectric.buildActivity(StorageCapacityStatusActivity.class).setup().get();
        details.findViewById(R.id.layout_document).performClick();
        // the screen sends its event 500 ms after it closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil("the documents in the file tab", () -> names(main).size() == 2
                && names(main).containsAll(Arrays.asList("a.txt", "b.pdf")));
        assertTrue(details.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_file)).isChecked());
        assertEquals("文档", ((TextView) main.findViewById(R.id.tool_tv2)).getText().toString());
    }

    /** Opens the filter and taps the row of FileCategory number {@code row}. */
    private static void pick(MainActivity main, int row) {
        main.findViewById(R.id.tool_tv2).performClick();
        RecyclerView rows = (RecyclerView) shadowOf(FilesSupport.app()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }
}
