package com.rallerex.storage.me;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.me.MeSupport.app;
import static com.rallerex.storage.me.MeSupport.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeFunctionActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.MeFunctionTrashActivity;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.FileOperations;
import com.rallerex.storage.fragment.filelist.HttpFileOperations;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The trash (Me tab, functions): the box's trashed files, restored or deleted for good. */
@RunWith(RobolectricTestRunner.class)
public class TrashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @Test
    public void restoresOneFileAndDeletesTheOtherForGood() throws Exception {
        File box = tmp.newFolder();
        Files.write(new File(box, "keep.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(box, "old.txt").toPath(), "old".getBytes());
        Files.write(new File(box, "gone.txt").toPath(), "gone".getBytes());
        standIn = MeSupport.startBound(box);
        // the file tab moves two files to the trash
        waitUntil("the file list", () -> StorageDatabase.getInstance().searchFiles(".txt", 0, 10).size() == 2);
        List<FileBean> texts = new ArrayList<>(StorageDatabase.getInstance().searchFiles(".txt", 0, 10));
        boolean[] trashed = new boolean[1];
        new HttpFileOperations(null, app()).deleteFiles(texts, false, new FileOperations.CountCallback() {
            @Override
            public void onSuccess(int succeededCount, int failedCount) {
                trashed[0] = succeededCount == 2;
            }

            @Override
            public void onError(String error) {
            }
        });
        waitUntil("the files trashed", () -> trashed[0]);

        MeSupport.main.findViewById(R.id.rb_mine).performClick();
        MeFunctionActivity functions = tapAndOpen(MeSupport.main, R.id.rl_function, MeFunctionActivity.class);
        MeFunctionTrashActivity trash = tapAndOpen(functions, R.id.trash, MeFunctionTrashActivity.class);
        ListView list = trash.findViewById(R.id.lv);
        waitUntil("the trash", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        row(list, "old.txt").findViewById(R.id.ll_restore).performClick();
        MeSupport.confirm(MeSupport.waitForDialog());
        waitUntil("the restore", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertTrue(new File(box, "old.txt").exists());

        row(list, "gone.txt").findViewById(R.id.ll_delete).performClick();
        MeSupport.confirm(MeSupport.waitForDialog());
        waitUntil("the deletion", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 0);
        assertEquals(View.VISIBLE, trash.findViewById(R.id.tv_tip).getVisibility());
        assertFalse(new File(box, "gone.txt").exists());
        assertEquals(0, new File(box, ".trash").list().length);
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (((FileBean) list.getAdapter().getItem(i)).getFileName().equals(name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(name + " not in the trash");
    }
}
