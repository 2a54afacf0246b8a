package com.rallerex.storage.util;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.VPNBean;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The box requests of the other app version that the main line (BoxApi) does not make: local login
 * and the disk and bind steps, plans, VPN, NFS / Time Machine / Transmission, network ports and
 * hotspot, a device's files. Each call is one HTTP request to the box through HttpUtil.enqueue,
 * whose reply (JSON, error_code 0 = success) goes to the caller's Callback, as in BoxApi. GETs carry
 * their arguments in the query, POSTs as a form.
 */
public class ApiClient {

    private static void get(String path, Callback callback, String... query) {
        HttpUrl.Builder url = HttpUrl.get(ApiUrls.getBoxBaseUrl() + path).newBuilder();
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        HttpUtil.enqueue(new Request.Builder().url(url.build()).build(), callback);
    }

    private static void post(String path, Callback callback, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getBoxBaseUrl() + path).post(body.build()).build(), callback);
    }

    // Local login, disk and bind steps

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
        get("/auth/key", callback, "client_id", DeviceIdProvider.getDeviceId(RalleRexApplication.appContext));
    }

    /** The box's disk set-up state, {"status": "Running" | "Finish" | "Idle"}, for the box with this serial. */
    public static void getInitState(String serial, Callback callback) {
        get("/disk/init_status", callback, "serial", serial);
    }

    /** The box's disk set-up state, as getInitState. */
    public static void getHardDiskInitStatus(Callback callback) {
        get("/disk/init_status", callback);
    }

    /** The box's disks, {"disk_info": [...]} as HardDiskBean.getHardDiskList reads it. */
    public static void getHardDiskList(Callback callback) {
        get("/disk/list", callback);
    }

    /** Has the box look for its disks again. */
    public static void scanHardDisks(Callback callback) {
        post("/disk/scan", callback);
    }

    /** Gives the box the account to bind to, its password and the session key with its signature. */
    public static void bindWithAccount(String account, String password, String sessionKey, String sessionKeySignature,
                                       Callback callback) {
        post("/auth/bind_account", callback, "account", account, "password", password,
                "session_key", sessionKey, "session_key_sig", sessionKeySignature);
    }

    /** Gives the box (serial) the remote-access account and password it is to use. */
    public static void bindBox(String remoteAccount, String remotePassword, String serial, String sessionKey,
                               Callback callback) {
        post("/auth/remote_account", callback, "remote_account", remoteAccount, "remote_password", remotePassword,
                "serial_num", serial, "session_key", sessionKey);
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
        prepareBind(AppPrefs.getAccountNumber(RalleRexApplication.appContext),
                DeviceIdProvider.getDeviceId(RalleRexApplication.appContext), callback);
    }

    /** The signed bind keys, as requestBindingInfo gets them, for this account and phone. */
    public static void prepareBind(String account, String deviceId, Callback callback) {
        BoxApi.login(deviceId, account, new Callback() {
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
        post("/auth/local_password", callback, "password", password);
    }

    // Plans: one reply holds the sleep/wake, reboot and shutdown plans; times are "HH", "mm".

    public static void queryPlanStatus(Callback callback) {
        get("/config/plan", callback);
    }

    public static void queryShutdownPlan(Callback callback) {
        queryPlanStatus(callback);
    }

    /** plan: "sleep_plan", "wake_plan", "reboot_plan" or "shutdown_plan". */
    public static void setPlan(String hour, String minute, String plan, Callback callback) {
        post("/config/plan", callback, "plan", plan, "hour", hour, "minute", minute);
    }

    public static void setWakePlan(String hour, String minute, Callback callback) {
        setPlan(hour, minute, "wake_plan", callback);
    }

    public static void setShutdownTime(String hour, String minute, Callback callback) {
        setPlan(hour, minute, "shutdown_plan", callback);
    }

    private static void setPlanSwitch(String plan, int status, Callback callback) {
        post("/config/plan/switch", callback, "plan", plan, "status", String.valueOf(status));
    }

    public static void setSleepSwitch(int status, Callback callback) {
        setPlanSwitch("sleep_plan", status, callback);
    }

    public static void setRebootSwitch(int status, Callback callback) {
        setPlanSwitch("reboot_plan", status, callback);
    }

    public static void setShutdownPlanState(int status, Callback callback) {
        setPlanSwitch("shutdown_plan", status, callback);
    }

    /** Turns the box off now. */
    public static void turnOffBox(Callback callback) {
        post("/config/shutdown", callback);
    }

    // VPN

    public static void fetchVpnLines(Callback callback) {
        get("/vpn/line", callback);
    }

    public static void queryVpnInfo(String serialNumber, Callback callback) {
        get("/vpn/info", callback, "serial_number", serialNumber);
    }

    public static void fetchVpnStatus(String serialNumber, String type, Callback callback) {
        get("/vpn/status", callback, "serial_number", serialNumber, "type", type);
    }

    /** The account comes from queryVpnInfo; a null bean turns the VPN on or off without one. */
    public static void setVpnEnabled(boolean enable, VPNBean vpn, Callback callback) {
        post("/vpn/enable", callback, "enable", enable ? "1" : "0",
                "account_number", vpn == null || vpn.getAccount_number() == null ? "" : vpn.getAccount_number());
    }

    public static void getVpnStatus(String uuid, String user, Callback callback) {
        get("/vpn/users", callback, "uuid", uuid, "user", user);
    }

    // Services

    /** The NFS, Time Machine and Transmission states in one reply. */
    public static void getBoxStatus(Callback callback) {
        get("/config/services", callback);
    }

    public static void setNfsVisit(boolean enable, Callback callback) {
        post("/config/services", callback, "service", "nfs", "enable", enable ? "1" : "0");
    }

    public static void setTimemachine(boolean enable, Callback callback) {
        post("/config/services", callback, "service", "timemachine", "enable", enable ? "1" : "0");
    }

    public static void setTransmission(boolean enable, Callback callback) {
        post("/config/services", callback, "service", "transmission", "enable", enable ? "1" : "0");
    }

    // Network: interfaces ({data:[{type,name,active,address_info}]}), ports ({data:[...]} with the
    // addresses flat, or under address_info) and the hotspot

    public static void queryNetworkStatus(Callback callback) {
        get("/config/network/v3/status", callback);
    }

    public static void queryNetworkConfig(Callback callback) {
        queryNetworkStatus(callback);
    }

    public static void getMoreNetWorkStatusInfo(Callback callback) {
        get("/config/network/v3/ports", callback);
    }

    public static void getMoreNetConfig(Callback callback) {
        get("/config/network/v3/ports", callback, "layout", "address_info");
    }

    /** ipaddress may end in "/prefix"; isdns "1" keeps the given DNS instead of the automatic one. */
    public static void setNetworkConfig(String name, String proto, String ipaddress, String gateway,
                                        String isdns, String dns, Callback callback) {
        post("/config/network/v3/port", callback, "name", name, "proto", proto, "ipaddress", ipaddress,
                "gateway", gateway, "ingore-auto-dns", isdns, "dns", dns);
    }

    /** type "wan" (wired) or "wwan" (Wi-Fi), the port's device name, and the mask apart. */
    public static void setNetConfig(String type, String device, String proto, String ipaddress, String netmask,
                                    String gateway, String ingoreAutoDns, String dns, Callback callback) {
        post("/config/network/v3/port", callback, "type", type, "name", device, "proto", proto,
                "ipaddress", ipaddress, "netmask", netmask, "gateway", gateway,
                "ingore-auto-dns", ingoreAutoDns, "dns", dns);
    }

    /** An empty password keeps the hotspot's current one. */
    public static void setHotspotState(boolean enable, String password, Callback callback) {
        post("/config/network/v3/hotspot", callback, "enable", enable ? "1" : "0", "password", password == null ? "" : password);
    }

    public static void getWifiPassword(Callback callback) {
        get("/config/network/v3/hotspot", callback);
    }

    // Files of a device's backup folder

    public static void getFileList(String uuid, String path, Callback callback) {
        get("/devices/files", callback, "uuid", uuid, "path", path);
    }
}
