package com.rallerex.storage.me;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.local.selectLocalPathForDownloadActivity;
import com.rallerex.storage.activity.me.MeAccountActivity;
import com.rallerex.storage.activity.me.MeBkbManagerActivity;
import com.rallerex.storage.activity.me.MeDeveloperActivity;
import com.rallerex.storage.activity.me.MeDevicesManagementActivity;
import com.rallerex.storage.activity.me.MeFunctionActivity;
import com.rallerex.storage.activity.me.MeSettingsActivity;
import com.rallerex.storage.fragment.me.MeFragment;
import com.rallerex.storage.showMeTransferActivity.MeTransferActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab shows the account and opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @Test
    public void showsTheAccountAndOpensEachRow() throws Exception {
        standIn = MeSupport.startBound(tmp.newFolder());
        MeSupport.main.findViewById(R.id.rb_mine).performClick();
        View me = null;
        for (Fragment f : MeSupport.main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = f.getView();
            }
        }
        View tab = me;
        waitUntil("the account", () -> ((TextView) tab.findViewById(R.id.tv_count)).getText().toString().equals(MeSupport.PHONE));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_transferCount).getVisibility());

        tap(tab, R.id.rl_me_account, MeAccountActivity.class);
        tap(tab, R.id.rl_bkb_manager_layout, MeBkbManagerActivity.class);
        tap(tab, R.id.rl_transfer_list, MeTransferActivity.class);
        tap(tab, R.id.rl_device_info, MeDevicesManagementActivity.class);
        tap(tab, R.id.rl_function, MeFunctionActivity.class);
        assertNotNull(tap(tab, R.id.rl_setting, MeSettingsActivity.class).getSerializableExtra("userInfoRespBean"));
        tap(tab, R.id.rl_developer, MeDeveloperActivity.class);
        MeDeveloperActivity developer = MeSupport.open(MeDeveloperActivity.class);
        developer.findViewById(R.id.me_setting_path).performClick();
        assertTrue(waitForStart(selectLocalPathForDownloadActivity.class).hasExtra("path"));
    }

    private static Intent tap(View tab, int row, Class<?> screen) throws InterruptedException {
        tab.findViewById(row).performClick();
        return waitForStart(screen);
    }
}
