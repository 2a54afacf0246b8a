package com.rallerex.storage.binding;

import static com.rallerex.storage.binding.BindingSupport.PHONE;
import static com.rallerex.storage.binding.BindingSupport.app;
import static com.rallerex.storage.binding.BindingSupport.logIn;
import static com.rallerex.storage.binding.BindingSupport.startLoggedIn;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.activity.login.CheckNewHddActivity;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.UpnpNoFoundBoxActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.HddNotFoundActivity;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.ObjectFileStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Find the box on the LAN and bind it, and where the box's answers lead instead. */
@RunWith(RobolectricTestRunner.class)
public class FindAndBindTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stopStandIn() {
        if (standIn != null) standIn.stop();
    }

    static void findAndBind(String account) {
        Robolectric.buildActivity(FSBoxFindAndBindActivity.class,
                new Intent(app(), FSBoxFindAndBindActivity.class).putExtra("account", account)).setup();
    }

    private void startWithDisk(String disk) throws Exception {
        standIn = startLoggedIn(tmp.newFolder(), disk);
        findAndBind(PHONE);
    }

    @Test
    public void findsTheBoxBindsItAndOpensMain() throws Exception {
        startWithDisk("ready");
        waitForStart(MainActivity.class);
        assertEquals(standIn.serial(), AppPrefs.getSerial(app()));
        assertEquals(standIn.boxUrl(), AppPrefs.getUrl(app()));
        // the login server now lists the box among the account's boxes
        assertEquals(standIn.serial(), ((BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN")).getSerial_num());
    }

    @Test
    public void noBoxAnswersSoTheNotFoundPageOpens() throws Exception {
        standIn = startLoggedIn(tmp.newFolder(), "ready");
        standIn.stop();
        standIn = null;
        findAndBind(PHONE);
        waitForStart(UpnpNoFoundBoxActivity.class);
    }

    @Test
    public void aBlankDiskGoesToFormatting() throws Exception {
        startWithDisk("blank");
        assertTrue(waitForStart(CheckNewHddActivity.class).getBooleanExtra("FLAG_IS_ALL_INIT", false));
    }

    @Test
    public void aBoxWithoutDiskShowsTheNoDiskPage() throws Exception {
        startWithDisk("none");
        waitForStart(HddNotFoundActivity.class);
    }

    @Test
    public void aBoxBoundToAnotherAccountIsRefused() throws Exception {
        standIn = startLoggedIn(tmp.newFolder(), "ready");
        logIn("13000000002");
        findAndBind("13000000002");
        waitForStart(MainActivity.class);

        logIn(PHONE);
        findAndBind(PHONE);
        waitForStart(UpnpNoFoundBoxActivity.class);
    }
}
