package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showFilePositionActivity.FileListFragment;
import com.rallerex.storage.showFilePositionActivity.view.File_Position_Activity;
import com.rallerex.storage.showMainActivity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Move or copy into a folder chosen in the picker, where a new folder can be made too. */
@RunWith(RobolectricTestRunner.class)
public class MoveCopyTest {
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
        Files.write(new File(box, "b.txt").toPath(), "beta".getBytes());
        standIn = FilesSupport.startBound(box);
        main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 3);
    }

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void moveIntoAFolder() throws Exception {
        row(main, "a.txt").findViewById(R.id.ll_move).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        File_Position_Activity picker = Robolectric.buildActivity(File_Position_Activity.class, request).setup().get();
        assertEquals("移动 1 项到此处", picker.<android.widget.Button>findViewById(R.id.btn).getText().toString());
        waitUntil("the folders", () -> pickerNames(picker).equals(Arrays.asList("Docs", "b.txt")));
        open(picker, "Docs");
        picker.findViewById(R.id.btn).performClick();
        waitUntil("the move", picker::isFinishing);
        assertTrue(ShadowToast.showedToast("移动成功 1 项，失败 0 项"));
        assertTrue(new File(box, "Docs/a.txt").exists());
        assertFalse(new File(box, "a.txt").exists());

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList("Docs", "b.txt"), names(main));
    }

    @Test
    public void moveIntoTheFolderItIsInMovesNothing() throws Exception {
        row(main, "a.txt").findViewById(R.id.ll_move).performClick();
        File_Position_Activity picker = Robolectric.buildActivity(File_Position_Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil("the folders", () -> pickerNames(picker).contains("Docs"));
        picker.findViewById(R.id.btn).performClick();
        waitUntil("the answer", picker::isFinishing);
        assertTrue(ShadowToast.showedToast("移动成功 0 项，失败 1 项"));
        assertEquals("alpha", new String(Files.readAllBytes(new File(box, "a.txt").toPath())));
    }

    @Test
    public void copyIntoAFolderMadeInThePicker() throws Exception {
        row(main, "b.txt").findViewById(R.id.ll_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        File_Position_Activity picker = Robolectric.buildActivity(File_Position_Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("复制 1 项到此处", picker.<android.widget.Button>findViewById(R.id.btn).getText().toString());
        waitUntil("the folders", () -> pickerNames(picker).contains("Docs"));

        picker.findViewById(R.id.tv_newfile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = FilesSupport.find(dialog.getWindow().getDecorView(), EditText.class);
        name.setText("Backup");
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil("the new folder", () -> !pickerNames(picker).isEmpty() && pickerNames(picker).get(0).equals("Backup"));
        assertTrue(new File(box, "Backup").isDirectory());

        open(picker, "Backup");
        picker.findViewById(R.id.btn).performClick();
        waitUntil("the copy", picker::isFinishing);
        assertTrue(ShadowToast.showedToast("复制成功 1 项，失败 0 项"));
        assertEquals("beta", new String(Files.readAllBytes(new File(box, "Backup/b.txt").toPath())));
        assertTrue(new File(box, "b.txt").exists());
    }

    private static FileListFragment level(File_Position_Activity picker) {
        return (FileListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.lv_container);
    }

    private static List<String> pickerNames(File_Position_Activity picker) {
        List<String> names = new ArrayList<>();
        FileListFragment level = level(picker);
        ListView list = level == null || level.getView() == null ? null : level.getView().findViewById(R.id.lv);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((FileBean) list.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    private static void open(File_Position_Activity picker, String folder) throws InterruptedException {
        ListView list = level(picker).getView().findViewById(R.id.lv);
        int position = pickerNames(picker).indexOf(folder);
        list.performItemClick(null, position, position);
        waitUntil("the folder " + folder, () -> level(picker).getFolder().getFileName().equals(folder)
                && level(picker).getView() != null);
    }
}
