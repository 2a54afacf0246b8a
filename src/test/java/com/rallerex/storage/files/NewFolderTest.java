package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.listFragment;
import static com.rallerex.storage.files.FilesSupport.listView;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.showMainActivity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A new folder from the list's add menu opens at once; an empty name is refused, a taken one numbered. */
@RunWith(RobolectricTestRunner.class)
public class NewFolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File box;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        box = tmp.newFolder();
        new File(box, "Docs").mkdir();
        Files.write(new File(box, "a.txt").toPath(), "alpha".getBytes());
        standIn = FilesSupport.startBound(box);
        main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 2);
    }

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void newFolderOpensInTheList() throws Exception {
        createFolder("Music");
        waitUntil("the new folder open", () -> listFragment(main).getCurrentDir().getFileName().equals("Music"));
        assertTrue(new File(box, "Music").isDirectory());
        main.onBackPressed();
        waitUntil("the root", () -> listFragment(main).getCurrentDir().getFileId() == 1);
        assertEquals(Arrays.asList("Music", "Docs", "a.txt"), names(main));
    }

    @Test
    public void emptyNameIsRefusedTakenNameNumbered() throws Exception {
        createFolder("");
        assertTrue(ShadowToast.showedToast("名称不能为空"));
        createFolder("Docs");
        waitUntil("the numbered folder open", () -> listFragment(main).getCurrentDir().getFileName().equals("Docs(1)"));
        assertTrue(new File(box, "Docs(1)").isDirectory());
        assertEquals(4, box.list().length); // Docs, Docs(1), a.txt and the trash
    }

    private void createFolder(String name) {
        listView(main).findViewById(R.id.iv_add).performClick();
        ListView menu = (ListView) shadowOf(FilesSupport.app()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = FilesSupport.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("新建文件夹", input.getText().toString());
        input.setText(name);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
