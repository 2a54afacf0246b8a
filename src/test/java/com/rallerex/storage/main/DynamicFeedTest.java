package com.rallerex.storage.main;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.me.MeSupport.open;
import static com.rallerex.storage.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.TxtReaderActivity;
import com.rallerex.storage.activity.dynamic.SystemEventActivity;
import com.rallerex.storage.bean.T_BoxEvent;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.view.activity.StorageCapacityStatusActivity;
import com.rallerex.storage.me.MeSupport;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The dynamic feed of a box holding two photos and a text file, with the storage
 * details and the box's system events it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private MainActivity main;
    private RecyclerView feed;

    @Before
    public void openFeed() throws Exception {
        File box = tmp.newFolder();
        Files.write(new File(box, "a.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(box, "b.jpg").toPath(), new byte[]{1, 2, 3, 4});
        Files.write(new File(box, "notes.txt").toPath(), "hello".getBytes());
        standIn = MeSupport.startBound(box);
        main = MeSupport.main;
        feed = main.findViewById(R.id.rv);
        waitUntil("the feed", () -> groups().size() == 2);
    }

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @Test
    public void showsTheBoxsFilesStorageAndEventsAndOpensItems() throws Exception {
        waitUntil("the counts", () -> text(main, R.id.tv_file_count).equals("3")
                && text(main, R.id.tv_system_event).equals("2 项"));
        assertEquals("0 项", text(main, R.id.tv_today_backup));
        assertEquals(main.getString(R.string.network_wlan), text(main, R.id.tv_net_status));
        waitUntil("the storage bar", () -> text(main, R.id.tv_memory_size).equals("已使用 12.00B"));
        ActivityBean photos = groups().get(0).getFileType() == 2 ? groups().get(0) : groups().get(1);
        ActivityBean files = groups().get(0) == photos ? groups().get(1) : groups().get(0);
        assertEquals(2, photos.getFileCount());
        assertEquals("RalleRex-0001", photos.getDeviceName());
        assertEquals("notes.txt", files.getFileList().get(0).getFileName());

        feed.measure(0, 0);
        feed.layout(0, 0, 1000, 10000);
        rowWith(R.id.rl1).findViewById(R.id.rl1).performClick();
        waitForStart(TxtReaderActivity.class);
        rowWith(R.id.iv2).findViewById(R.id.thumbnail).performClick();
        waitForStart(ImagePagerActivity.class);
    }

    @Test
    public void startsOverWhenTheBoxsRecordIsBehindTheApps() throws Exception {
        // events of another box, further along than this one's record
        StorageDatabase.getInstance().saveEvents(Collections.singletonList(new T_BoxEvent(99999, 99999, 1, 0, 0, "")));
        ((SmartRefreshLayout) main.findViewById(R.id.xrefreshview)).autoRefresh();
        waitUntil("the feed loaded again", () -> StorageDatabase.getInstance().getMaxEventId() == 3);
    }

    @Test
    public void storageDetailsOpenTheFileTabOnACategory() throws Exception {
        feed.measure(0, 0);
        feed.layout(0, 0, 1000, 10000);
        clickable(feed.findViewById(R.id.tv_memory_size)).performClick();
        StorageCapacityStatusActivity storage = open(StorageCapacityStatusActivity.class, waitForStart(StorageCapacityStatusActivity.class));
        assertEquals("照片 2 张", text(storage, R.id.tv_photo_count));
        assertEquals("文档 1 个", text(storage, R.id.tv_document_count));
        waitUntil("the box's capacity", () -> text(storage, R.id.tv_total_capacity).matches("总容量 [1-9].*"));
        storage.findViewById(R.id.layout_photo).performClick();
        assertTrue(storage.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_file)).isChecked());
    }

    @Test
    public void systemEventsListTheBoxsBackupsAndAreMarkedRead() throws Exception {
        waitUntil("the events", () -> text(main, R.id.tv_system_event).equals("2 项"));
        // the start-up's second count of unread events would write them back as unread
        MeSupport.settle();
        main.findViewById(R.id.layout_notification).performClick();
        SystemEventActivity events = open(SystemEventActivity.class, waitForStart(SystemEventActivity.class));
        RecyclerView list = events.findViewById(R.id.rv_system_event);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals(events.getString(R.string.system_event_system_backup), ((TextView) first.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("0 项", text(main, R.id.tv_system_event));
        assertTrue(StorageDatabase.getInstance().getSystemEvents().get(0).isRead());
    }

    @SuppressWarnings("unchecked")
    private List<ActivityBean> groups() {
        return ((BaseQuickAdapter<ActivityBean, ?>) feed.getAdapter()).getData();
    }

    /** The view that takes the tap on v: v or the nearest parent with a click listener. */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private View rowWith(int id) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i).findViewById(id) != null) {
                return feed.getChildAt(i);
            }
        }
        throw new AssertionError("no feed row with " + feed.getResources().getResourceEntryName(id));
    }
}
