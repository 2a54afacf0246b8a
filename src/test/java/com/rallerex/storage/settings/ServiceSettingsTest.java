package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.support.v7.widget.SwitchCompat;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.NFSvisitActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.TimemachineActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.TransmissionActivity;
import com.rallerex.storage.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group 3: the NFS, Time Machine and Transmission switches, loaded from the box and set on it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {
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

    @Test
    public void switchedServicesAreOnWhenTheScreensOpenAgain() throws Exception {
        NFSvisitActivity nfs = open(NFSvisitActivity.class, null);
        waitUntil("the NFS state", () -> nfs.findViewById(R.id.pb_nfs_visit).getVisibility() == View.GONE);
        SwitchCompat nfsSwitch = nfs.findViewById(R.id.sw_nfs_visit);
        assertFalse(nfsSwitch.isChecked());
        nfsSwitch.setChecked(true);

        TransmissionActivity transmission = open(TransmissionActivity.class, null);
        waitUntil("the Transmission state", () -> transmission.findViewById(R.id.pb_transmission).getVisibility() == View.GONE);
        ((SwitchCompat) transmission.findViewById(R.id.sw_transmission)).setChecked(true);

        TimemachineActivity timemachine = open(TimemachineActivity.class, null);
        waitUntil("the Time Machine state", () -> timemachine.findViewById(R.id.pb_timemachine).getVisibility() == View.GONE);
        assertFalse(((SwitchCompat) timemachine.findViewById(R.id.sw_timemachine)).isChecked());
        // the box has both switched on before their screens open again
        MeSupport.settle();

        NFSvisitActivity nfsAgain = open(NFSvisitActivity.class, null);
        SwitchCompat nfsAgainSwitch = nfsAgain.findViewById(R.id.sw_nfs_visit);
        waitUntil("NFS on", () -> nfsAgain.findViewById(R.id.pb_nfs_visit).getVisibility() == View.GONE && nfsAgainSwitch.isChecked());
        TransmissionActivity transmissionAgain = open(TransmissionActivity.class, null);
        SwitchCompat transmissionSwitch = transmissionAgain.findViewById(R.id.sw_transmission);
        waitUntil("Transmission on", () -> transmissionAgain.findViewById(R.id.pb_transmission).getVisibility() == View.GONE && transmissionSwitch.isChecked());
    }
}
