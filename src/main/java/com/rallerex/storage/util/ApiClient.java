package com.rallerex.storage.util;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.FSResponse;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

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

    /** The box's disk set-up state, {"status": "Running" | "Finish" | "Idle"}, for the box with this serial. */
    public static void getInitState(String serial, Callback callback) {
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/disk/init_status?serial=" + serial).build(), callback);
    }

    /** The box's disk set-up state, as getInitState. */
    public static void getHardDiskInitStatus(Callback callback) {
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/disk/init_status").build(), callback);
    }

    /** The box's disks, {"disk_info": [...]} as HardDiskBean.getHardDiskList reads it. */
    public static void getHardDiskList(Callback callback) {
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/disk/list").build(), callback);
    }

    /** Has the box look for its disks again. */
    public static void scanHardDisks(Callback callback) {
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/disk/scan")
                .post(new FormBody.Builder().build()).build(), callback);
    }

    /** Gives the box the account to bind to, its password and the session key with its signature. */
    public static void bindWithAccount(String account, String password, String sessionKey, String sessionKeySignature,
                                       Callback callback) {
        FormBody body = new FormBody.Builder().add("account", account).add("password", password)
                .add("session_key", sessionKey).add("session_key_sig", sessionKeySignature).build();
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/auth/bind_account").post(body).build(), callback);
    }

    /** Gives the box (serial) the remote-access account and password it is to use. */
    public static void bindBox(String remoteAccount, String remotePassword, String serial, String sessionKey,
                               Callback callback) {
        FormBody body = new FormBody.Builder().add("remote_account", remoteAccount).add("remote_password", remotePassword)
                .add("serial_num", serial).add("session_key", sessionKey).build();
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/auth/remote_account").post(body).build(), callback);
    }

    /**
     * The signed bind keys for the box: the box opens a bind session for this phone and account
     * (init_bind) and the login server signs it (register/binding_box), as in
     * FSBoxFindAndBindActivity. The login server's reply goes to the callback. The account's
     * session (sessionId) and the serial travel with those requests: the session as the cookie,
     * the serial as the box gives it.
     */
    public static void requestBindingInfo(String sessionId, String serial, Callback callback) {
        LogUtil.debug("requestBindingInfo " + serial);
        BoxApi.login(DeviceIdProvider.getDeviceId(RalleRexApplication.appContext),
                AppPrefs.getAccountNumber(RalleRexApplication.appContext), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        FSResponse fsResponse = FSResponse.wrap(response);
                        try {
                            JSONObject jo = new JSONObject(fsResponse.getBodyString());
                            if (!fsResponse.isSuccessfully()) {
                                throw new IOException(jo.optString("message"));
                            }
                            BoxApi.postEncodedData(jo.getString("serial_num"), jo.getString("encrypted_session_key"),
                                    jo.getString("encrypted_sn_sig_md5"), callback);
                        } catch (Exception e) {
                            callback.onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                        }
                    }
                });
    }

    /** Sets the box's local and SMB password. */
    public static void changeSmbAndLocalPassword(String password, Callback callback) {
        FormBody body = new FormBody.Builder().add("password", password).build();
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + "/auth/local_password").post(body).build(), callback);
    }
}
