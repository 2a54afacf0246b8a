package com.rallerex.storage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.fragment.me.MeFragment;
import com.rallerex.storage.fragment.showDynamicFragment.DynamicFragment;
import com.rallerex.storage.me.MeSupport;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.DeviceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The main screen that login and binding end on: four tabs, the dynamic tab shown first, a
 * tab switch that hides it and shows the Me tab, the Me tab's device polling, and reconnecting when
 * the phone's connection changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsOnDynamicTabAndSwitchesToMe() throws Exception {
        StandIn standIn = StandInSetup.start(folder.newFolder());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[]{R.id.rb_dynamic, R.id.rb_photo, R.id.rb_file, R.id.rb_mine}) {
                assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            }
            assertTrue(((RadioButton) activity.findViewById(R.id.rb_dynamic)).isChecked());
            Fragment dynamic = activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
            assertTrue(dynamic instanceof DynamicFragment);
            assertTrue(dynamic.isVisible());

            activity.findViewById(R.id.rb_mine).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(dynamic.isVisible());
            Fragment shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    shown = f;
                }
            }
            assertTrue(shown instanceof MeFragment);
            assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.rl_me_account).getVisibility());
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void meTabPollsTheBoxsDevicesAndOtherTabsStop() throws Exception {
        StandIn standIn = StandInSetup.start(folder.newFolder());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.rb_mine).performClick();
            assertTrue(devicesPolled());
            activity.findViewById(R.id.rb_photo).performClick();
            assertFalse(devicesPolled());
        } finally {
            MeSupport.stop(standIn);
        }
    }

    @Test
    public void reconnectsWhenTheConnectionChanges() throws Exception {
        StandIn standIn = MeSupport.startBound(folder.newFolder());
        try {
            MainActivity activity = MeSupport.main;
            TextView pill = activity.findViewById(R.id.tv_net_status);
            String lan = activity.getString(R.string.network_wlan);
            waitUntil("the network state", () -> pill.getText().toString().equals(lan));
            pill.setText("");
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitUntil("the reconnection", () -> pill.getText().toString().equals(lan));
        } finally {
            MeSupport.stop(standIn);
        }
    }

    /** DeviceManager's periodic refresh is scheduled. */
    private static boolean devicesPolled() throws ReflectiveOperationException {
        Field scheduler = DeviceManager.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ScheduledExecutorService s = (ScheduledExecutorService) scheduler.get(DeviceManager.getInstance());
        return s != null && !s.isShutdown();
    }
}
