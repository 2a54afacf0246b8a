package com.rallerex.storage.other;

import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.LocalLoginBaseActivity;
import com.rallerex.storage.activity.login.LocalSearchActivity;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the other-version tests share: a phone on the home Wi-Fi, logged in, with the stand-in box bound. */
final class OtherSupport {
    static final String PHONE = "13000000001";

    private OtherSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
    }

    /**
     * Like StandInSetup.waitUntil, for screens that post delayed steps to the main thread: the
     * emulated clock moves on 100 ms each round.
     */
    static void waitWithClock(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in at the stand-in login server the way LoginBaseActivity does, keeping session and account. */
    static void logIn() throws Exception {
        Request request = new Request.Builder().url(ApiUrls.getLoginUrl())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"),
                        ProtocolCodec.login(PHONE, "PASSWORD_PLACEHOLDER", "unknown"))).build();
        try (Response response = HttpUtil.getClient().newCall(request).execute()) {
            AppPrefs.setSessionId(app(), response.header("session-id"));
            ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
            ObjectFileStore.writeToFile(ProtocolCodec.parseLoginResponse(result.getBufferData()), "LOGINRESPBEAN");
        }
        AppPrefs.setAccountNumber(app(), PHONE);
    }

    /** Logs in on the box found on the LAN (toLogin, as LocalSearchActivity starts it) with the local password. */
    static void localLogin(Intent toLogin, String password) throws InterruptedException {
        AppPrefs.setBoxToken(app(), "unknown");
        LocalLoginBaseActivity login = open(LocalLoginBaseActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_phone_psw)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitForStart(MainActivity.class);
        assertNotEquals("unknown", AppPrefs.getBoxToken(app()));
    }

    /** The local login for the stand-in's box, at the address it is found at. */
    static Intent toLocalLogin(StandIn standIn) {
        return new Intent(app(), LocalLoginBaseActivity.class).putExtra(LocalSearchActivity.EXTRA_SERIAL, standIn.serial())
                .putExtra(LocalSearchActivity.EXTRA_IP, "127.0.0.1");
    }

    /** Starts the stand-in, logs in, binds the box through the find-and-bind screen and logs in on the box. */
    static StandIn startBound(File folder) throws Exception {
        joinWifi("HomeWiFi");
        StandIn standIn = StandInSetup.start(folder);
        logIn();
        open(FSBoxFindAndBindActivity.class, new Intent(app(), FSBoxFindAndBindActivity.class).putExtra("account", PHONE));
        waitForStart(MainActivity.class);
        StandInSetup.boxLogin();
        return standIn;
    }
}
