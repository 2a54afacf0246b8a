package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.local.selectLocalPathForDownloadActivity;
import com.rallerex.storage.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The download folder is chosen on the phone's storage, also a folder made there. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFolderTest {

    private selectLocalPathForDownloadActivity screen;

    private String title() {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }

    private ListView list() {
        return screen.findViewById(R.id.lv);
    }

    private void open(String name) throws InterruptedException {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && ((File) item).getName().equals(name)) {
                list.performItemClick(null, i, i);
                waitUntil("folder " + name, () -> title().equals(name));
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private void newFolder(String name) {
        screen.findViewById(R.id.tv_newfile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void picksAFolderAndMakesOneThere() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Pictures").mkdirs();
        new File(root, "Music").mkdirs();
        new File(root, ".hidden").mkdirs();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(selectLocalPathForDownloadActivity.class).setup().get();
        waitUntil("the storage's folders", () -> list().getAdapter() != null && list().getAdapter().getCount() == 2);

        open("Pictures");
        newFolder("Saved");
        waitUntil("the new folder listed", () -> list().getAdapter().getCount() == 1 && list().getAdapter().getItem(0) != null);
        assertTrue(new File(root, "Pictures/Saved").isDirectory());
        newFolder("Saved");
        assertEquals(app().getString(R.string.file_folder_already_exist), ShadowToast.getTextOfLatestToast());

        open("Saved");
        screen.findViewById(R.id.btn).performClick();
        assertEquals(new File(root, "Pictures/Saved").getCanonicalPath(), AppPrefs.getDownloadPath(app()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingAnEmptyFoldersPlaceholderStaysInThatFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Empty").mkdirs();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(selectLocalPathForDownloadActivity.class).setup().get();
        waitUntil("the storage's folders", () -> list().getAdapter() != null && list().getAdapter().getCount() == 1);

        open("Empty");
        waitUntil("the empty folder's placeholder row", () -> list().getAdapter().getCount() == 1 && list().getAdapter().getItem(0) == null);
        list().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Empty", title());
        assertFalse("the loading dialog stays up", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list().getAdapter().getCount());
        assertFalse(screen.isFinishing());
    }
}
