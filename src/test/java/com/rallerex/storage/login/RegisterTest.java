package com.rallerex.storage.login;

import static com.rallerex.storage.login.LoginSupport.PHONE;
import static com.rallerex.storage.login.LoginSupport.open;
import static com.rallerex.storage.login.LoginSupport.type;
import static com.rallerex.storage.login.LoginSupport.waitForDialogMessage;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.ForgetPasswordInputPhoneActivity;
import com.rallerex.storage.activity.login.ForgetPasswordVerifyCodeActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.activity.login.RegisterSetPasswordActivity;
import com.rallerex.storage.activity.login.RegisterVerifyCodeActivity;
import com.rallerex.storage.activity.login.RegisteredActivity;
import com.rallerex.storage.activity.me.ForgetPasswordSetNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering a phone, and resetting a forgotten password while logged out. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String NEW_PHONE = "13900000009";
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
    public void registerChecksPhoneVerifiesCodeSetsPasswordAndOpensBind() throws Exception {
        RegisteredActivity phone = open(RegisteredActivity.class, null);
        type(phone, R.id.et, NEW_PHONE);
        phone.findViewById(R.id.btn1).performClick();
        RegisterVerifyCodeActivity code = open(RegisterVerifyCodeActivity.class,
                waitForStart(RegisterVerifyCodeActivity.class));
        code.findViewById(R.id.btn_get_code).performClick();
        waitUntil("the SMS code", () -> standIn.smsCode(NEW_PHONE) != null);
        type(code, R.id.et_code, standIn.smsCode(NEW_PHONE));
        code.findViewById(R.id.btn_code_submit).performClick();

        Intent next = waitForStart(RegisterSetPasswordActivity.class);
        RegisterSetPasswordActivity password = open(RegisterSetPasswordActivity.class, next);
        type(password, R.id.et_psw, "secret1");
        password.findViewById(R.id.psw_submit).performClick();
        assertEquals(NEW_PHONE, waitForStart(FSBoxBindActivity.class).getStringExtra("account"));
        waitUntil("the toast", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        password.findViewById(R.id.not_setPsw).performClick();
        waitForStart(FSBoxBindActivity.class);

        // the new account logs in with the password it set
        LoginBaseActivity login = open(LoginBaseActivity.class, null);
        type(login, R.id.et_phone_number, NEW_PHONE);
        type(login, R.id.et_phone_psw, "secret1");
        login.findViewById(R.id.login).performClick();
        waitForStart(FSBoxBindActivity.class);
    }

    @Test
    public void aRegisteredPhoneIsRefused() throws Exception {
        RegisteredActivity phone = open(RegisteredActivity.class, null);
        type(phone, R.id.et, PHONE);
        phone.findViewById(R.id.btn1).performClick();
        assertEquals(phone.getString(R.string.error_phone_already_used), waitForDialogMessage());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        open(LoginBaseActivity.class, null).findViewById(R.id.tv_forget_password).performClick();
        waitForStart(ForgetPasswordInputPhoneActivity.class);
        ForgetPasswordInputPhoneActivity input = open(ForgetPasswordInputPhoneActivity.class, null);
        assertFalse(input.findViewById(R.id.btn_submit).isEnabled());
        type(input, R.id.et, PHONE);
        input.findViewById(R.id.btn_submit).performClick();

        ForgetPasswordVerifyCodeActivity code = open(ForgetPasswordVerifyCodeActivity.class,
                waitForStart(ForgetPasswordVerifyCodeActivity.class));
        code.findViewById(R.id.btn_get_code).performClick();
        waitUntil("the SMS code", () -> standIn.smsCode(PHONE) != null);
        type(code, R.id.et_code, standIn.smsCode(PHONE));
        code.findViewById(R.id.btn_code_submit).performClick();

        ForgetPasswordSetNewActivity setNew = open(ForgetPasswordSetNewActivity.class,
                waitForStart(ForgetPasswordSetNewActivity.class));
        assertEquals(PHONE, LoginSupport.text(setNew, R.id.et_account));
        type(setNew, R.id.et_password, "newpass1");
        type(setNew, R.id.et_password_confirm, "newpass1");
        setNew.findViewById(R.id.tv_right).performClick();
        waitUntil("the reset", setNew::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setNew).getResultCode());

        LoginBaseActivity login = open(LoginBaseActivity.class, null);
        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.et_phone_psw, "newpass1");
        login.findViewById(R.id.login).performClick();
        waitForStart(FSBoxBindActivity.class);
    }
}
