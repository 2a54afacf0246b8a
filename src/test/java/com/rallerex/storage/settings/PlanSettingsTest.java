package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.pickTime;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbShutdownPlanActivity;
import com.rallerex.storage.activity.me.bkb_manager.RebootPlanActivity;
import com.rallerex.storage.activity.me.bkb_manager.SleepPlanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group 1: the sleep/wake, reboot and shutdown plans, loaded from the box and set on it. */
@RunWith(RobolectricTestRunner.class)
public class PlanSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startBox() throws Exception {
        standIn = startWithBox(tmp.newFolder());
    }

    @After
    public void stopBox() {
        standIn.stop();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void rebootPlanIsTurnedOnAndItsTimeChanged() throws Exception {
        RebootPlanActivity screen = open(RebootPlanActivity.class, null);
        // the box comes with a reboot time: the plan, off, can be turned on, and its time row shows
        waitUntil("the plan", () -> text(screen, R.id.tv_select_reboot_time).length() > 0);
        SwitchCompat sw = screen.findViewById(R.id.sw_reboot_plan);
        sw.setPressed(true);
        sw.setChecked(true);
        waitUntil("the plan on", () -> screen.findViewById(R.id.ll_setting_reboot_plan).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.rl_reboot_time).performClick();
        pickTime(3, 30);
        waitUntil("the saved time", () -> text(screen, R.id.tv_select_reboot_time).equals("03:30"));

        RebootPlanActivity again = open(RebootPlanActivity.class, null);
        waitUntil("the plan loaded again", () -> ((SwitchCompat) again.findViewById(R.id.sw_reboot_plan)).isChecked());
        assertEquals("03:30", text(again, R.id.tv_select_reboot_time));
    }

    @Test
    public void sleepAndShutdownTimesAreKeptByTheBox() throws Exception {
        SleepPlanActivity sleep = open(SleepPlanActivity.class, null);
        waitUntil("the plan", () -> sleep.findViewById(R.id.pb_sleep_plan).getVisibility() == View.GONE);
        sleep.findViewById(R.id.rl_awaken_time).performClick();
        pickTime(7, 5);
        waitUntil("the saved wake time", () -> text(sleep, R.id.tv_select_awaken_time).equals("07:05"));
        SleepPlanActivity sleepAgain = open(SleepPlanActivity.class, null);
        waitUntil("the wake time", () -> text(sleepAgain, R.id.tv_select_awaken_time).equals("07:05"));

        MeBkbShutdownPlanActivity shutdown = open(MeBkbShutdownPlanActivity.class, null);
        waitUntil("the plan", () -> shutdown.findViewById(R.id.pb_shutdown_plan).getVisibility() == View.GONE);
        SwitchCompat sw = shutdown.findViewById(R.id.sw_shutdown_plan);
        sw.setPressed(true);
        sw.setChecked(true);
        // no time yet: the picker asks for one, and the picked time turns the plan on
        pickTime(23, 0);
        waitUntil("the plan turned on", () -> shutdown.findViewById(R.id.ll_shutdown_time).getVisibility() == View.VISIBLE);
        MeBkbShutdownPlanActivity shutdownAgain = open(MeBkbShutdownPlanActivity.class, null);
        waitUntil("the plan on", () -> ((SwitchCompat) shutdownAgain.findViewById(R.id.sw_shutdown_plan)).isChecked());
        assertEquals("23:00", text(shutdownAgain, R.id.tv_select_shutdown_time));
        assertTrue(shutdownAgain.findViewById(R.id.ll_shutdown_time).getVisibility() == View.VISIBLE);
    }
}
