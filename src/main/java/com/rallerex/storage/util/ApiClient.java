package com.rallerex.storage.util;

import com.rallerex.storage.RalleRexApplication;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Box requests of the other app version that the main line (BoxApi) does not make. Each is a
 * plain HTTP call to the box, answered with JSON (error_code 0 = success); the callers read the
 * reply through FSResponse.
 */
public class ApiClient {

    /**
     * Logs in on the box at devUrl (ip:port) with the bound account's phone and the box's local
     * password; the box answers with the device id it gives this phone.
     */
    public static void login(String phone, String password, String appId, String clientType, String appKey,
                             String devUrl, Callback callback) {
        FormBody body = new FormBody.Builder().add("phone", phone).add("password", password)
                .add("client_id", appId).add("client_type", clientType).add("app_key", appKey).build();
        HttpUtil.enqueue(new Request.Builder().url("http://" + devUrl + "/auth/local_login").post(body).build(), callback);
    }

    /** The access token (key) the box hands to the client that logged in locally. */
    public static void fetchKey(Callback callback) {
        String url = ApiUrls.getBoxBaseUrl() + "/auth/key?client_id="
                + DeviceIdProvider.getDeviceId(RalleRexApplication.appContext);
        HttpUtil.enqueue(new Request.Builder().url(url).build(), callback);
    }

    /** Sets the box's local and SMB password. */
    public static void changeSmbAndLocalPassword(String password, Callback callback) {
        FormBody body = new FormBody.Builder().add("password", password).build();
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/auth/local_password").post(body).build(), callback);
    }
}
