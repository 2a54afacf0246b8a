package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.ShareActivity;
import com.rallerex.storage.fragment.FilePreviewFragment;
import com.rallerex.storage.fragment.ImageDetailFragment;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showImagePagerActivity.view.RenameOrCommentActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2OthreAlbumActivity;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.view.MyScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

/** The photo and video pager from the file tab, its actions, details, and name and comment edits. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File box;
    private MainActivity main;
    private ActivityController<ImagePagerActivity> pagerScreen;
    private ImagePagerActivity pager;

    @Before
    public void start() throws Exception {
        box = tmp.newFolder();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.write(new File(box, "a.png").toPath(), png.toByteArray());
        Files.write(new File(box, "b.png").toPath(), png.toByteArray());
        Files.write(new File(box, "c.mp4").toPath(), new byte[64]);
        Files.write(new File(box, "d.txt").toPath(), "d".getBytes());
        // a day apart, so each page's header shows its own date
        String[] media = {"a.png", "b.png", "c.mp4"};
        for (int i = 0; i < media.length; i++) {
            new File(box, media[i]).setLastModified(1600000000000L + i * 24 * 3600 * 1000L);
        }
        standIn = FilesSupport.startBound(box);
        main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 4);
        tapRow(main, "b.png");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        pagerScreen = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        pager = pagerScreen.get();
    }

    @After
    public void stop() {
        FilesSupport.stop(standIn);
    }

    @Test
    public void pagesPhotosAndVideosWithTheirDetails() throws Exception {
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.vp);
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(page() instanceof ImageDetailFragment);
        waitUntil("the box's details", () -> detail("尺寸").equals("4*3"));
        assertEquals("b.png", detail("名称"));
        // the stand-in map API names the place by its coordinates (0, 0 here: the photo has no GPS data)
        waitUntil("the place", () -> detail("拍摄地点").equals("北纬0.0000°东经0.0000°"));

        java.util.List<String> shown = names(main);
        shown.remove("d.txt");
        pages.setCurrentItem(shown.indexOf("c.mp4"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page() instanceof FilePreviewFragment);

        pager.findViewById(R.id.ib_share).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        int video = FilesSupport.bean(main, "c.mp4").getFileId();
        assertEquals(Collections.singletonList(String.valueOf(video)), share.getSerializableExtra("list"));
        pager.findViewById(R.id.btn_addto).performClick();
        Intent album = shadowOf(pager).getNextStartedActivity();
        assertEquals(AddPicture2OthreAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(Collections.singleton(video), album.getSerializableExtra("set"));
    }

    @Test
    public void deleteTakesThePageToTheTrash() throws Exception {
        deleteTheShownPage(2);
        assertFalse(new File(box, "b.png").exists());
        assertEquals(1, new File(box, ".trash").list().length);
        assertEquals(9, shadowOf(pager).getResultCode());
    }

    @Test
    public void deletingShowsTheNextPagesDatesAndDeletingTheLastClosesTheScreen() throws Exception {
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.vp);
        pages.setCurrentItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<String> shown = names(main);
        shown.remove("d.txt");
        deleteTheShownPage(2);
        long taken = FilesSupport.bean(main, shown.get(1)).getTakenTime();
        assertEquals(DateTimeUtils.formatDate(taken * 1000L), ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
        deleteTheShownPage(1);
        deleteTheShownPage(0);
        assertTrue(pager.isFinishing());
    }

    /** Deletes the shown page through the delete sheet and waits until {@code left} pages remain. */
    private void deleteTheShownPage(int left) throws InterruptedException {
        pager.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.vp);
        waitUntil("the page gone", () -> pages.getAdapter().getCount() == left);
    }

    @Test
    public void recreatingTheScreenKeepsItsPages() {
        pagerScreen.recreate();
        android.support.v4.view.ViewPager pages = pagerScreen.get().findViewById(R.id.vp);
        assertEquals(3, pages.getAdapter().getCount());
    }

    @Test
    public void swipingUpToThePhotosDetailsHidesTheBars() {
        MyScrollView scroll = page().getView().findViewById(R.id.scrollView);
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        scroll.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(View.GONE, pager.findViewById(R.id.rl_top).getVisibility());
    }

    @Test
    public void editsTheNameAndTheComment() throws Exception {
        waitUntil("the details", () -> detail("名称").equals("b.png"));
        edit("名称", "photo.png");
        waitUntil("the new name", () -> detail("名称").equals("photo.png"));
        assertTrue(new File(box, "photo.png").exists());

        waitUntil("the box's details", () -> detail("尺寸").equals("4*3"));
        edit("备注", "at home");
        waitUntil("the comment", () -> detail("备注").equals("at home"));
    }

    private Fragment page() {
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.vp);
        return (Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
    }

    private ListView details() {
        ListView list = page().getView().findViewById(R.id.lv_metadata);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The value in the details row with this label ("" if it is not there). */
    private String detail(String label) {
        ListView list = details();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv1)).getText().toString().equals(label)) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.tv_sub_title)).getText().toString();
            }
        }
        return "";
    }

    /** Taps the details row, types in the edit screen it opens and saves, and hands the result back. */
    private void edit(String label, String value) throws InterruptedException {
        ListView list = details();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv1)).getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
            }
        }
        Intent request = shadowOf(pager).getNextStartedActivity();
        assertEquals(RenameOrCommentActivity.class.getName(), request.getComponent().getClassName());
        RenameOrCommentActivity editor = Robolectric.buildActivity(RenameOrCommentActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.et)).setText(value);
        editor.findViewById(R.id.action_bar).findViewById(R.id.tv_right).performClick();
        waitUntil("the edit saved", editor::isFinishing);
        shadowOf(pager).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }
}
