package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.OkUpload;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.showMeTransferActivity.MeTransferActivity;
import com.rallerex.storage.showMeTransferActivity.download.DownloadingTaskFragment;
import com.rallerex.storage.showMeTransferActivity.download.FailedTaskFragment;
import com.rallerex.storage.bean.DownloadModel;
import com.rallerex.storage.util.AppPrefs;
import android.view.ViewGroup;
import com.rallerex.storage.util.FileMetaUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The upload list of My transfers and the transfer engine under it (pause and resume all,
 * one task, delete by swipe, clear history, clear all) and uploads taken up again after the app
 * restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private Relay relay;
    private File box;
    private MeTransferActivity screen;

    @After
    public void stop() throws Exception {
        PhotoSupport.stopAppWork();
        relay.close();
        standIn.stop();
    }

    /** The box behind a link the test can stall. */
    private void start() throws Exception {
        box = tmp.newFolder();
        standIn = PhotoSupport.startWithBox(box);
        relay = new Relay(standIn.boxHttpPort());
        SsdpBoxManager.getInstance().setBaseUrl(relay.url());
    }

    /** Uploads phone files into the box folder, as LocalFile2UploadActivity hands them over. */
    private void upload(String folder, String... names) throws Exception {
        List<UploadModel> models = new ArrayList<>();
        for (String name : names) {
            File file = new File(tmp.getRoot(), name);
            Files.write(file.toPath(), ("content of " + name).getBytes());
            models.add(FileMetaUtil.buildUploadModelFromFile(file, folder, app(), true));
        }
        TransferManager.getInstance().startUploads(models, false, app());
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void open() {
        screen = Robolectric.buildActivity(MeTransferActivity.class).setup().get();
        frame();
    }

    /** Segment 0 lists the uploads (DownloadingTaskFragment), segment 1 the downloads. */
    private int segment;

    private RecyclerView uploadList() {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if ((segment == 0 ? f instanceof DownloadingTaskFragment : f instanceof FailedTaskFragment) && f.getView() != null) {
                return f.getView().findViewById(R.id.rv_download);
            }
        }
        throw new AssertionError("no list");
    }

    /** The row or section header whose text view {@code id} reads {@code text}. */
    private View row(int id, String text) {
        frame();
        RecyclerView list = uploadList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String status(String name) {
        return ((TextView) row(R.id.item_name, name).findViewById(R.id.tv_status)).getText().toString();
    }

    private Button headerButton(int titleRes) {
        String title = app().getString(titleRes).replace("(%d)", "").trim();
        return row(R.id.tv_title_information, title).findViewById(R.id.btn_clear);
    }

    private static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private int status(int status) {
        int n = 0;
        for (Object task : TransferManager.getInstance().getUploadTaskMap().values()) {
            n += ((com.lzy.okserver.upload.UploadTask<?>) task).progress.status == status ? 1 : 0;
        }
        return n;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
    }

    @Test
    public void pausesResumesDeletesAndClearsUploads() throws Exception {
        start();
        relay.stallAfter(0);
        upload("/", "a.txt", "b.txt");
        waitUntil("both uploads running", () -> status(Progress.LOADING) == 2);
        open();
        assertEquals(app().getString(R.string.transmission_uploading), status("a.txt"));
        Button all = headerButton(R.string.transmission_upload_sum_header_title);
        assertEquals(app().getString(R.string.transmission_stop_all), all.getText().toString());

        // one task: a tap pauses it, the other runs on
        touch(row(R.id.item_name, "a.txt").findViewById(R.id.swipeLayout), 100, 100);
        assertEquals(app().getString(R.string.transmission_upload_pause), status("a.txt"));
        assertEquals(app().getString(R.string.transmission_uploading), status("b.txt"));

        all.performClick();
        waitUntil("all paused", () -> status(Progress.PAUSE) == 2);
        assertEquals(app().getString(R.string.transmission_start_all), all.getText().toString());

        relay.release();
        headerButton(R.string.transmission_upload_sum_header_title).performClick();
        waitUntil("both uploaded", () -> status(Progress.FINISH) == 2);
        assertTrue(new File(box, "a.txt").exists() && new File(box, "b.txt").exists());
        waitUntil("the history lists them", () -> row(R.id.tv_title_information,
                app().getString(R.string.transmission_uploaded_sum_header_title, 2)) != null);

        // delete one by swipe, then clear the history
        View swipe = row(R.id.item_name, "b.txt").findViewById(R.id.swipeLayout);
        touch(swipe, 300, 20);
        frame();
        swipe.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, TransferManager.getInstance().getUploadTaskMap().size());
        headerButton(R.string.transmission_uploaded_sum_header_title).performClick();
        confirm();
        assertTrue(TransferManager.getInstance().getUploadTaskMap().isEmpty());
        assertEquals(View.VISIBLE, visibleEmptyView());
    }

    private int visibleEmptyView() {
        screen.getSupportFragmentManager().getFragments().get(0).onResume();
        return uploadList().getRootView().findViewById(R.id.no_mission).getVisibility();
    }

    @Test
    public void aRefusedUploadFailsAndClearAllEmptiesTheList() throws Exception {
        start();
        upload("/gone", "c.txt");
        waitUntil("the box refuses it", () -> status(Progress.ERROR) == 1);
        open();
        assertEquals(app().getString(R.string.transmission_upload_error), status("c.txt"));

        screen.findViewById(R.id.transfer_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clean_task).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the list emptied", () -> TransferManager.getInstance().getUploadTaskMap().isEmpty());
        assertFalse(new File(box, "gone/c.txt").exists());
    }

    /** What a new process starts from: no task in memory, only what OkServer saved. */
    private static void restartApp() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{TransferManager.class, OkUpload.class, OkDownload.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void aPausedUploadIsTakenUpAfterARestart() throws Exception {
        start();
        relay.stallAfter(0);
        upload("/", "d.txt");
        waitUntil("the upload running", () -> status(Progress.LOADING) == 1);
        TransferManager.getInstance().pauseUploads();
        restartApp();
        relay.release();

        open();
        assertEquals(app().getString(R.string.transmission_upload_pause), status("d.txt"));
        touch(row(R.id.item_name, "d.txt").findViewById(R.id.swipeLayout), 100, 100);
        waitUntil("uploaded", () -> status(Progress.FINISH) == 1);
        assertEquals("content of d.txt", new String(Files.readAllBytes(new File(box, "d.txt").toPath())));
    }

    @Test
    public void aDownloadPausedBeforeARestartResumesWhereItStopped() throws Exception {
        start();
        PhotoSupport.writeImage(new File(box, "big.png"), 600);
        PhotoSupport.fetchBoxFiles();
        long size = new File(box, "big.png").length();
        // only the download's connection stalls: the app's other answers would use up the allowance
        relay.stallAfter(size / 3, "/files/download_v2");
        TransferManager.getInstance().startDownload(new DownloadModel(PhotoSupport.fileId("big.png"), "big.png"));
        com.lzy.okserver.download.DownloadTask task = OkDownload.getInstance().getTask("download_" + PhotoSupport.fileId("big.png"));
        waitUntil("a part downloaded", () -> task.progress.currentSize > size / 4);

        open();
        segment = 1;
        ((ViewGroup) screen.findViewById(R.id.sc)).getChildAt(1).performClick();
        assertEquals(app().getString(R.string.transmission_downloading), status("big.png"));
        touch(row(R.id.item_name, "big.png").findViewById(R.id.swipeLayout), 100, 100);
        assertEquals(app().getString(R.string.transmission_download_pause), status("big.png"));
        long kept = task.progress.currentSize;
        restartApp();
        relay.release();

        open();
        ((ViewGroup) screen.findViewById(R.id.sc)).getChildAt(1).performClick();
        assertEquals(app().getString(R.string.transmission_download_pause), status("big.png"));
        touch(row(R.id.item_name, "big.png").findViewById(R.id.swipeLayout), 100, 100);
        File local = new File(AppPrefs.getDownloadPath(app()), "big.png");
        waitUntil("downloaded", () -> row(R.id.tv_title_information,
                app().getString(R.string.transmission_downloaded_sum_header_title, 1)) != null);
        assertArrayEquals(Files.readAllBytes(new File(box, "big.png").toPath()), Files.readAllBytes(local.toPath()));
        // the second time only the rest was asked for
        Matcher range = Pattern.compile("Range: bytes=(\\d+)-").matcher(relay.requests());
        assertTrue(range.find());
        assertTrue(Long.parseLong(range.group(1)) >= kept);
    }
}
