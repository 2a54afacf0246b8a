package com.rallerex.storage.login;

import static com.rallerex.storage.login.LoginSupport.PHONE;
import static com.rallerex.storage.login.LoginSupport.app;
import static com.rallerex.storage.login.LoginSupport.bindBox;
import static com.rallerex.storage.login.LoginSupport.open;
import static com.rallerex.storage.login.LoginSupport.text;
import static com.rallerex.storage.login.LoginSupport.type;
import static com.rallerex.storage.login.LoginSupport.waitForDialogMessage;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.WebViewActivity;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.activity.login.QrCodeLoginActivity;
import com.rallerex.storage.activity.login.RegisteredActivity;
import com.rallerex.storage.activity.login.VerifyCodeLoginActivity;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.ObjectFileStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start screen's routes, password login, SMS-code login and the QR screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInSetup.start(tmp.newFolder());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void welcomeOffersLoginRegisterAndPrivacyAndOpensMainWhenLoggedInAndBound() throws Exception {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.tv_privacy).performClick();
        waitForStart(WebViewActivity.class);
        welcome.findViewById(R.id.btn_register).performClick();
        waitForStart(RegisteredActivity.class);
        open(WelcomeActivity.class, null).findViewById(R.id.btn_login).performClick();
        waitForStart(LoginBaseActivity.class);

        AppPrefs.setSessionId(app(), "a-session");
        ObjectFileStore.writeToFile(new BoxInfoBean(), "BOXINFOBEAN");
        assertTrue(open(WelcomeActivity.class, null).isFinishing());
        waitForStart(MainActivity.class);
    }

    @Test
    public void passwordLoginOpensBindWithoutBoxAndMainWithBox() throws Exception {
        LoginBaseActivity login = open(LoginBaseActivity.class, null);
        login.findViewById(R.id.tv1).performClick();
        login.findViewById(R.id.login).performClick();
        Intent bind = waitForStart(FSBoxBindActivity.class);
        assertEquals(PHONE, bind.getStringExtra("account"));
        assertNotEquals("unknown", AppPrefs.getSessionId(app()));

        bindBox(PHONE);
        login.findViewById(R.id.login).performClick();
        waitForStart(MainActivity.class);
        assertEquals(standIn.serial(), AppPrefs.getSerial(app()));
    }

    @Test
    public void invalidPhoneAndWrongPasswordShowErrors() throws Exception {
        LoginBaseActivity login = open(LoginBaseActivity.class, null);
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.error_phone_invalid), waitForDialogMessage());

        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.et_phone_psw, "wrong");
        login.findViewById(R.id.login).performClick();
        assertEquals(new ErrorHandler.ErrorMessage(ErrorHandler.kFSRemoteServerErrorWrongPassword,
                ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString(), waitForDialogMessage());
    }

    @Test
    public void codeLoginCountsDownAndLogsInOnceWithACode() throws Exception {
        open(LoginBaseActivity.class, null).findViewById(R.id.tv_code_login).performClick();
        waitForStart(VerifyCodeLoginActivity.class);
        VerifyCodeLoginActivity screen = open(VerifyCodeLoginActivity.class, null);
        type(screen, R.id.et_phone, PHONE);
        screen.findViewById(R.id.btn_get_code).performClick();
        // the seconds left, which go down as the clock moves on
        String left = screen.getString(R.string.login_msm_time_protect).replace("%d", "");
        waitUntil("the countdown", () -> text(screen, R.id.tv_time).endsWith(left));
        int first = Integer.parseInt(text(screen, R.id.tv_time).replace(left, ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Integer.parseInt(text(screen, R.id.tv_time).replace(left, "")) < first);
        assertFalse(screen.findViewById(R.id.btn_get_code).isClickable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_time).getVisibility());

        type(screen, R.id.et_code, standIn.smsCode(PHONE));
        screen.findViewById(R.id.btn_code_submit).performClick();
        waitForStart(FSBoxBindActivity.class);
        // the code is spent once used
        screen.findViewById(R.id.btn_code_submit).performClick();
        assertEquals(new ErrorHandler.ErrorMessage(ErrorHandler.kFSRemoteServerErrorIdentifyCodeFailed,
                ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString(), waitForDialogMessage());
    }

    @Test
    public void qrScreenClosesOnClose() throws Exception {
        open(LoginBaseActivity.class, null).findViewById(R.id.tv_qrcode_login).performClick();
        waitForStart(QrCodeLoginActivity.class);
        QrCodeLoginActivity qr = open(QrCodeLoginActivity.class, null);
        qr.findViewById(R.id.btn_close).performClick();
        assertTrue(qr.isFinishing());
    }
}
