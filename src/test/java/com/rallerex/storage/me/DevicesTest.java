package com.rallerex.storage.me;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.me.MeSupport.open;
import static com.rallerex.storage.me.MeSupport.tapAndOpen;
import static com.rallerex.storage.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeDevicesDetailActivity;
import com.rallerex.storage.activity.me.MeDevicesManagementActivity;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.util.DeviceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The box's devices, an iPhone's auto-backup switches and its backup started. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @Test
    public void listsTheDevicesAndSwitchesAnIPhonesImageBackupOn() throws Exception {
        MeDevicesDetailActivity detail = openIPhone();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_ios).getVisibility());
        SwitchCompat images = detail.findViewById(R.id.sw_auto_backup_image);
        images.performClick();

        // the box keeps the flag: the next device list has it
        waitUntil("the box's device list", () -> {
            DeviceManager.getInstance().refreshNow();
            for (DeviceInfo d : DeviceManager.getInstance().getDevices()) {
                if (d.getName().equals("iPhone") && d.getStatus() == 2) {
                    return true;
                }
            }
            return false;
        });
        waitUntil("the switch showing it", images::isChecked);
    }

    @Test
    public void startsAnIPhonesBackupShownAsSyncingAfterTheDeviceListRefresh() throws Exception {
        MeDevicesDetailActivity detail = openIPhone();
        TextView start = detail.findViewById(R.id.btn_start);
        start.performClick();
        assertEquals(detail.getString(R.string.activity_stop_backup), start.getText().toString());

        // the Me tab's device list refreshes every 5 s; the box shows the sync there till the poll after
        String syncing = String.format(detail.getString(R.string.device_backup_image_count), 0);
        waitUntil("the backup shown", () -> text(detail, R.id.tv_device_status).equals(syncing));
    }

    /** From the Me tab: the device list, checked, then the iPhone's detail screen. */
    private MeDevicesDetailActivity openIPhone() throws Exception {
        standIn = MeSupport.startBound(tmp.newFolder());
        MeSupport.main.findViewById(R.id.rb_mine).performClick();
        MeDevicesManagementActivity devices = tapAndOpen(MeSupport.main, R.id.rl_device_info, MeDevicesManagementActivity.class);
        RecyclerView list = devices.findViewById(R.id.rv_device);
        waitUntil("the devices", () -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View phone = row(list, "robolectric");
        assertTrue(((TextView) phone.findViewById(R.id.tv_device_status)).getText().toString()
                .startsWith(devices.getString(R.string.device_self).trim()));
        row(list, "iPhone").performClick();
        return open(MeDevicesDetailActivity.class, waitForStart(MeDevicesDetailActivity.class));
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_device_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
