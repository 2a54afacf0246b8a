package com.rallerex.storage.binding;

import static com.rallerex.storage.StandInSetup.joinWifi;

import android.app.Application;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the binding tests share: a logged-in account, the phone's Wi-Fi, and waiting for the app's threads. */
final class BindingSupport {
    static final String PHONE = "13000000001";

    private BindingSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone on the home Wi-Fi, the stand-in started and the app pointed at it, account logged in. */
    static StandIn startLoggedIn(File folder, String disk) throws Exception {
        joinWifi("HomeWiFi");
        StandIn standIn = StandInSetup.start(folder, disk);
        logIn(PHONE);
        return standIn;
    }

    /** Logs in at the stand-in login server the way LoginBaseActivity does, keeping session and account. */
    static void logIn(String phone) throws Exception {
        Request request = new Request.Builder().url(ApiUrls.getLoginUrl())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"),
                        ProtocolCodec.login(phone, "PASSWORD_PLACEHOLDER", "unknown"))).build();
        try (Response response = HttpUtil.getClient().newCall(request).execute()) {
            AppPrefs.setSessionId(app(), response.header("session-id"));
            ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
            ObjectFileStore.writeToFile(ProtocolCodec.parseLoginResponse(result.getBufferData()), "LOGINRESPBEAN");
        }
        AppPrefs.setAccountNumber(app(), phone);
    }

}
