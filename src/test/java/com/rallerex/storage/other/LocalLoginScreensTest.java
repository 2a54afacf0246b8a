package com.rallerex.storage.other;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.other.OtherSupport.PHONE;
import static com.rallerex.storage.other.OtherSupport.app;
import static com.rallerex.storage.other.OtherSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.LocalLoginBaseActivity;
import com.rallerex.storage.activity.login.LocalSearchActivity;
import com.rallerex.storage.activity.me.MeSetting.ChangeSMBAndLocalPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job group 1: set the box's local password, find the box on the LAN and log in on it with that password. */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startBound() throws Exception {
        standIn = OtherSupport.startBound(tmp.newFolder());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void setsTheLocalPasswordThenLogsInOnTheBoxFoundOnTheLan() throws Exception {
        ChangeSMBAndLocalPwdActivity change = open(ChangeSMBAndLocalPwdActivity.class,
                ChangeSMBAndLocalPwdActivity.createIntent(app(), PHONE));
        ((EditText) change.findViewById(R.id.et_new_psw)).setText("4321");
        ((EditText) change.findViewById(R.id.et_new_psw_again)).setText("4321");
        change.findViewById(R.id.btn).performClick();
        waitUntil("the password saved", change::isFinishing);

        LocalSearchActivity search = open(LocalSearchActivity.class, null);
        ListView list = search.findViewById(R.id.lv_item);
        waitUntil("the box in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(standIn.serial(), list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent toLogin = waitForStart(LocalLoginBaseActivity.class);
        assertEquals(standIn.serial(), toLogin.getStringExtra(LocalSearchActivity.EXTRA_SERIAL));

        OtherSupport.localLogin(toLogin, "4321");
    }
}
