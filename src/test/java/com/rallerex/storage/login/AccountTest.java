package com.rallerex.storage.login;

import static com.rallerex.storage.login.LoginSupport.PASSWORD;
import static com.rallerex.storage.login.LoginSupport.PHONE;
import static com.rallerex.storage.login.LoginSupport.app;
import static com.rallerex.storage.login.LoginSupport.logIn;
import static com.rallerex.storage.login.LoginSupport.open;
import static com.rallerex.storage.login.LoginSupport.text;
import static com.rallerex.storage.login.LoginSupport.type;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.local.selectLocalPathForDownloadActivity;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.activity.me.ChangePhoneNumberActivity;
import com.rallerex.storage.activity.me.ChangePhoneSubmitVerifyCodeActivity;
import com.rallerex.storage.activity.me.ForgetPasswordFillVerifyCodeActivity;
import com.rallerex.storage.activity.me.ForgetPasswordSetNewActivity;
import com.rallerex.storage.activity.me.MeAccountActivity;
import com.rallerex.storage.activity.me.MeBkbSetPswActivity;
import com.rallerex.storage.activity.me.MeDeveloperActivity;
import com.rallerex.storage.activity.me.MeSetting.ChangeEmailActivity;
import com.rallerex.storage.activity.me.MeSetting.MeAboutBkbActivity;
import com.rallerex.storage.activity.me.MeSetting.MeAccountAndSecureActivity;
import com.rallerex.storage.activity.me.MeSetting.MeBkbAccountActivity;
import com.rallerex.storage.activity.me.MeSettingsActivity;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.me.MeSupport;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.SsdpBoxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** Account summary, settings, account and security with its editors, developer options. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startLoggedIn() throws Exception {
        standIn = StandInSetup.start(tmp.newFolder());
        logIn();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private static UserInfoRespBean userInfo() {
        return (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
    }

    private static void confirm(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the text field a dialog was given. */
    private static void typeInDialog(View view, String text) {
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                typeInDialog(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void accountAndSecurityShowsTheAccountAndItsEditorsChangeIt() throws Exception {
        MeAccountAndSecureActivity secure = open(MeAccountAndSecureActivity.class, null);
        waitUntil("the user info", () -> PHONE.equals(text(secure, R.id.tv_phone)));
        assertEquals(app().getString(R.string.me_account_password_has_set), text(secure, R.id.tv_login_psw));
        MeAccountActivity summary = open(MeAccountActivity.class, null);
        assertEquals(PHONE, text(summary, R.id.tv_phoneNum));

        secure.findViewById(R.id.rl_bkb_account).performClick();
        MeBkbAccountActivity rename = open(MeBkbAccountActivity.class, waitForStart(MeBkbAccountActivity.class));
        // the account the screen fetches on opening is in first, so it cannot overwrite the new name
        MeSupport.settle();
        rename.findViewById(R.id.btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        typeInDialog(dialog.getWindow().getDecorView(), "homebox");
        confirm(dialog);
        waitUntil("the new name", () -> "homebox".equals(text(rename, R.id.tv_bkb_account)));
        assertEquals("homebox", userInfo().getAccount());

        secure.findViewById(R.id.layout_email).performClick();
        ChangeEmailActivity email = open(ChangeEmailActivity.class, waitForStart(ChangeEmailActivity.class));
        type(email, R.id.et_email, "me@home.example");
        email.findViewById(R.id.tv_right).performClick();
        waitUntil("the saved email", email::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        assertEquals("me@home.example", userInfo().getEmail());

        secure.findViewById(R.id.rl_phone).performClick();
        ChangePhoneNumberActivity phone = open(ChangePhoneNumberActivity.class, waitForStart(ChangePhoneNumberActivity.class));
        assertFalse(phone.findViewById(R.id.tv_right).isEnabled());
        type(phone, R.id.et_phone_number, "13900000008");
        phone.findViewById(R.id.tv_right).performClick();
        confirm(ShadowDialog.getLatestDialog());
        ChangePhoneSubmitVerifyCodeActivity code = open(ChangePhoneSubmitVerifyCodeActivity.class,
                waitForStart(ChangePhoneSubmitVerifyCodeActivity.class));
        type(code, R.id.et_code, standIn.smsCode("13900000008"));
        code.findViewById(R.id.btn_submit).performClick();
        waitUntil("the changed phone", code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
    }

    @Test
    public void passwordChangesWithTheOldOneOrThroughAnSmsCode() throws Exception {
        open(MeAccountAndSecureActivity.class, null).findViewById(R.id.rl_set_bkb_psw).performClick();
        waitUntil("the user info", () -> userInfo() != null);
        MeBkbSetPswActivity change = open(MeBkbSetPswActivity.class, waitForStart(MeBkbSetPswActivity.class));
        // both new-password fields must be filled first
        type(change, R.id.et_new_psw, "another1");
        assertFalse(change.findViewById(R.id.btn).isEnabled());
        type(change, R.id.et_old_psw, PASSWORD);
        type(change, R.id.et_new_psw_again, "another1");
        change.findViewById(R.id.btn).performClick();
        waitUntil("the change", change::isFinishing);
        // the answer's thread posts the toast to the main thread, then finishes the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.global_modify_success), ShadowToast.getTextOfLatestToast());

        MeBkbSetPswActivity forgot = open(MeBkbSetPswActivity.class, null);
        forgot.findViewById(R.id.tv_forget_psw).performClick();
        confirm(ShadowDialog.getLatestDialog());
        ForgetPasswordFillVerifyCodeActivity code = open(ForgetPasswordFillVerifyCodeActivity.class,
                waitForStart(ForgetPasswordFillVerifyCodeActivity.class));
        assertEquals(PHONE, text(code, R.id.et_phone));
        type(code, R.id.et_code, standIn.smsCode(PHONE));
        code.findViewById(R.id.btn_code_submit).performClick();
        ForgetPasswordSetNewActivity setNew = open(ForgetPasswordSetNewActivity.class,
                waitForStart(ForgetPasswordSetNewActivity.class));
        type(setNew, R.id.et_password, "third333");
        type(setNew, R.id.et_password_confirm, "third333");
        setNew.findViewById(R.id.tv_right).performClick();
        waitUntil("the reset", setNew::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setNew).getResultCode());
    }

    @Test
    public void settingsClearTheCacheShowAboutAndLogOut() throws Exception {
        File cache = new File(app().getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(cache, "a.0"), "rw")) {
            f.setLength(1536 * 1024);
        }
        MeSettingsActivity settings = open(MeSettingsActivity.class, null);
        assertEquals("1.50M", text(settings, R.id.tv_cacheSize));
        settings.findViewById(R.id.rl_cache).performClick();
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("0.00M", text(settings, R.id.tv_cacheSize));
        assertEquals(0, cache.list().length);

        settings.findViewById(R.id.rl_about_bkb).performClick();
        MeAboutBkbActivity about = open(MeAboutBkbActivity.class, waitForStart(MeAboutBkbActivity.class));
        assertEquals("1.0.53", text(about, R.id.tv_app_version));

        settings.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_quit).performClick();
        waitForStart(WelcomeActivity.class);
        assertEquals("unknown", AppPrefs.getSessionId(app()));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void developerOptionsSetBoxIpClearTokenAndPickDownloadPath() throws Exception {
        MeDeveloperActivity developer = open(MeDeveloperActivity.class, null);
        developer.findViewById(R.id.qrcode_test_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        typeInDialog(dialog.getWindow().getDecorView(), "10.0.0.7");
        confirm(dialog);
        String url = "http://10.0.0.7:" + SsdpBoxManager.getBoxPort();
        assertEquals(url, SsdpBoxManager.getInstance().getBaseUrl());
        assertEquals(url, text(developer, R.id.tv_ip));

        AppPrefs.setBoxToken(app(), "a-token");
        developer.findViewById(R.id.rl_box).performClick();
        assertEquals("unknown", AppPrefs.getBoxToken(app()));

        developer.findViewById(R.id.me_setting_path).performClick();
        assertEquals(AppPrefs.getDownloadPath(app()),
                waitForStart(selectLocalPathForDownloadActivity.class).getStringExtra("path"));
    }
}
