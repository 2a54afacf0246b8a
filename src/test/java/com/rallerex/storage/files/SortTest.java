package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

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
import java.util.Arrays;

/** The sort menu orders the folder by name or by size, folders first. */
@RunWith(RobolectricTestRunner.class)
public class SortTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void sortsByNameAndBySize() throws Exception {
        File box = tmp.newFolder();
        new File(box, "Zed").mkdir();
        Files.write(new File(box, "b.txt").toPath(), new byte[30]);
        Files.write(new File(box, "A.txt").toPath(), new byte[20]);
        Files.write(new File(box, "c.txt").toPath(), new byte[10]);
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 4);

        sortBy(main, R.id.btn_sort_filename);
        waitUntil("names in order", () -> names(main).equals(Arrays.asList("Zed", "A.txt", "b.txt", "c.txt")));
        sortBy(main, R.id.btn_sort_filesize);
        waitUntil("sizes in order", () -> names(main).equals(Arrays.asList("Zed", "c.txt", "A.txt", "b.txt")));
    }

    @Test
    public void opensAFolderInSizeOrder() throws Exception {
        File box = tmp.newFolder();
        new File(box, "Sizes").mkdir();
        for (int size : new int[]{900, 1500, 4000, 25000}) {
            Files.write(new File(box, "Sizes/" + size + ".bin").toPath(), new byte[size]);
        }
        standIn = FilesSupport.startBound(box);
        MainActivity main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 1);

        sortBy(main, R.id.btn_sort_filesize);
        // the folder is opened once the root is shown in the new order (its spinner gone)
        View progress = FilesSupport.listFragment(main).getView().findViewById(R.id.layout_progress);
        waitUntil("the root sorted", () -> progress.getVisibility() != View.VISIBLE);
        tapRow(main, "Sizes");
        waitUntil("sizes in order", () -> names(main).equals(Arrays.asList("25000.bin", "4000.bin", "1500.bin", "900.bin")));
    }

    private static void sortBy(MainActivity main, int button) {
        FilesSupport.listView(main).findViewById(R.id.iv_sort).performClick();
        View menu = shadowOf(FilesSupport.app()).getLatestPopupWindow().getContentView();
        menu.findViewById(button).performClick();
    }
}
