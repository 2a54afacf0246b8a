package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.listFragment;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.file.MoreInfoActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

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
import java.util.Arrays;

/** Delete to the trash, rename, encrypted backup and details, from a row of the file tab. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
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
    public void deleteMovesTheFileToTheBoxTrash() throws Exception {
        row(main, "a.txt").findViewById(R.id.ll_delete).performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete);
        assertEquals("删除 1 项", confirm.getText().toString());
        confirm.performClick();
        waitUntil("the row gone", () -> names(main).equals(Arrays.asList("Docs", "b.txt")));
        assertFalse(new File(box, "a.txt").exists());
        File[] trashed = new File(box, ".trash").listFiles();
        assertEquals(1, trashed.length);
        assertEquals("alpha", new String(Files.readAllBytes(trashed[0].toPath())));
    }

    @Test
    public void renameRenamesOnTheBox() throws Exception {
        rename("a.txt", "renamed.txt");
        waitUntil("the new name", () -> names(main).contains("renamed.txt"));
        assertTrue(new File(box, "renamed.txt").exists());
        assertFalse(new File(box, "a.txt").exists());
    }

    @Test
    public void renameToItsOwnOrATakenName() throws Exception {
        rename("a.txt", "a.txt");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rename("a.txt", "b.txt");
        waitUntil("the refusal", () -> ShadowToast.showedToast("路径已存在"));
        assertEquals(Arrays.asList("Docs", "a.txt", "b.txt"), names(main));
        assertEquals("alpha", new String(Files.readAllBytes(new File(box, "a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(box, "b.txt").toPath())));
    }

    @Test
    public void encryptedBackupTurnsOnAndOff() throws Exception {
        assertEquals("加密备份", moreDialog("b.txt").<TextView>findViewById(R.id.tv_encrypt_backup).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_encrypt_backup).performClick();
        waitUntil("the backup on", () -> "取消加密备份".equals(moreDialog("b.txt").<TextView>findViewById(R.id.tv_encrypt_backup).getText().toString()));
        assertEquals("加密备份", moreDialog("a.txt").<TextView>findViewById(R.id.tv_encrypt_backup).getText().toString());

        // the box reports it too
        ((SmartRefreshLayout) listFragment(main).getView().findViewById(R.id.xrefreshview)).autoRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitUntil("the refreshed listing", () -> names(main).size() == 3
                && "取消加密备份".equals(moreDialog("b.txt").<TextView>findViewById(R.id.tv_encrypt_backup).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_encrypt_backup).performClick();
        waitUntil("the backup off", () -> "加密备份".equals(moreDialog("b.txt").<TextView>findViewById(R.id.tv_encrypt_backup).getText().toString()));
    }

    @Test
    public void detailsShowTheBoxFileInfo() throws Exception {
        moreDialog("b.txt").findViewById(R.id.tv_moreinfo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreInfoActivity.class.getName(), intent.getComponent().getClassName());
        MoreInfoActivity info = Robolectric.buildActivity(MoreInfoActivity.class, intent).setup().get();
        ListView rows = info.findViewById(R.id.lv);
        waitUntil("the details", () -> rows.getAdapter().getCount() == 5);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("b.txt", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals("4 B", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals("TXT", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals("/", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_sub_title)).getText().toString());
    }

    /** Opens the row's "more" sheet. */
    private Dialog moreDialog(String name) {
        row(main, name).findViewById(R.id.ll_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void rename(String name, String newName) {
        moreDialog(name).findViewById(R.id.tv_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(newName);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }
}
