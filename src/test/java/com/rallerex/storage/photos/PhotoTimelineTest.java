package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.ShareActivity;
import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;
import com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2OthreAlbumActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.MemoryStore;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The photo tab's timeline of the box's photos and videos by day; a tap opens the pager;
 * a selection is deleted, shared or added to an album; pull to refresh brings in what the box got.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTimelineTest {
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File box;
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @After
    public void stop() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        PhotoSupport.stopAppWork();
        standIn.stop();
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private PhotoFragment timeline() {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.rallerex.storage.fragment.photo.PhotoFragment) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof PhotoFragment && f.getView() != null) {
                        return (PhotoFragment) f;
                    }
                }
            }
        }
        return null;
    }

    private GridView grid() {
        return timeline() == null ? null : timeline().getView().findViewById(R.id.gv);
    }

    /** The names shown, in grid order (the grid's other cells are day headers and fillers). */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        ListAdapter cells = grid() == null ? null : grid().getAdapter();
        for (int i = 0; cells != null && i < cells.getCount(); i++) {
            if (cells.getItem(i) != null) {
                names.add(((T_FileBeanHeaderWrapper) cells.getItem(i)).getReal().getFileName());
            }
        }
        return names;
    }

    private int days() {
        ListAdapter cells = grid().getAdapter();
        int headers = 0;
        for (int i = 0; i < cells.getCount(); i++) {
            headers += cells.getItemViewType(i) == cells.getViewTypeCount() - 2 ? 1 : 0;
        }
        return headers;
    }

    private void tap(String name) {
        ListAdapter cells = grid().getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            Object item = cells.getItem(i);
            if (item != null && ((T_FileBeanHeaderWrapper) item).getReal().getFileName().equals(name)) {
                grid().performItemClick(null, i, i);
                frame();
                return;
            }
        }
        throw new AssertionError("no photo " + name);
    }

    private void bottomBar(int button) {
        main.findViewById(R.id.bottom_bar_container).findViewById(button).performClick();
        frame();
    }

    @Test
    public void showsTheBoxPhotosByDayAndActsOnASelection() throws Exception {
        box = tmp.newFolder();
        PhotoSupport.writeImage(new File(box, "a.png"));
        PhotoSupport.writeImage(new File(box, "b.png"));
        PhotoSupport.writeImage(new File(box, "c.png"));
        new File(box, "notes.txt").createNewFile();
        long now = System.currentTimeMillis();
        new File(box, "a.png").setLastModified(now - 3 * DAY);
        new File(box, "b.png").setLastModified(now - DAY);
        new File(box, "c.png").setLastModified(now - DAY - 60000);
        standIn = PhotoSupport.startWithBox(box);
        // a returning user: the dynamic tab's update fetches the box's files into the local database
        AppPrefs.setDownloadAllFile(app(), true);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        main.findViewById(R.id.rb_photo).performClick();
        frame();
        waitUntil("the three photos", () -> shown().size() == 3);
        assertEquals("b.png", shown().get(0));
        assertEquals(2, days());

        // a tap opens the pager over the photos shown
        tap("c.png");
        Intent pager = waitForStart(ImagePagerActivity.class);
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertEquals(3, ((Collection<?>) MemoryStore.getInstance().get("TAG_IMAGE_PAGER")).size());

        // select: nothing chosen yet, so sharing is refused
        main.findViewById(R.id.tool_tv).performClick();
        frame();
        timeline().onPhotoAction(com.rallerex.storage.view.PhotoBottomBarFragment.PhotoActionType.SHARE);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.error_must_select_item)));
        tap("a.png");
        assertEquals(app().getString(R.string.global_select_item_count, 1),
                ((TextView) main.findViewById(R.id.tv_select_count)).getText().toString());
        bottomBar(R.id.ib_share);
        Intent share = waitForStart(ShareActivity.class);
        assertEquals(1, ((List<?>) share.getSerializableExtra("list")).size());
        bottomBar(R.id.btn_addto);
        Intent addTo = waitForStart(AddPicture2OthreAlbumActivity.class);
        assertEquals(1, ((Collection<?>) addTo.getSerializableExtra("set")).size());

        bottomBar(R.id.ib_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        waitUntil("a.png gone", () -> !shown().contains("a.png"));
        assertEquals(2, shown().size());
        assertFalse(new File(box, "a.png").exists());

        // pull to refresh takes in what reached the box meanwhile
        PhotoSupport.writeImage(new File(box, "d.png"));
        ((SmartRefreshLayout) timeline().getView().findViewById(R.id.xrefreshview)).autoRefresh();
        waitUntil("the new photo", () -> shown().contains("d.png"));
        assertTrue(shown().size() == 3);
    }
}
