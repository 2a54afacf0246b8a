package com.rallerex.storage.util;

import com.rallerex.storage.bean.VPNBean;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The box's settings API of the other app version (plans, VPN, NFS / Time Machine / Transmission,
 * network ports and hotspot, a device's files): each call is one HTTP request to the box through
 * HttpUtil.enqueue, whose reply goes to the caller's Callback, as in BoxApi. GETs carry their
 * arguments in the query, POSTs as a form.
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
