package com.rallerex.storage.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the other app version that AppPrefs does not hold, among them the last known NFS,
 * Time Machine and Transmission states of the box (shown until it answers). They live in the same
 * preferences file ("rallerex"), so logout and the 401 reset clear them with the rest.
 */
public class DeviceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE);
    }

    /** Which page the app is on: 2 = the local (LAN) login. */
    public static void setPageMode(Context context, int mode) {
        prefs(context).edit().putInt("page_mode", mode).apply();
    }

    /** The phone typed on the local login screen; it is the account number too. */
    public static void savePhone(Context context, String phone) {
        AppPrefs.setAccountNumber(context, phone);
    }

    public static void savePassword(Context context, String password) {
        prefs(context).edit().putString("local_login_password", password).apply();
    }

    /** Whether the box picked on SelectLoginActivity belongs to the logged-in account. */
    public static void setBelong(Context context, boolean belong) {
        prefs(context).edit().putBoolean("box_belong", belong).apply();
    }

    /** The box's local (LAN and SMB) password chosen while binding; the bind request carries it. */
    public static void saveLocalPassword(Context context, String password) {
        prefs(context).edit().putString("local_password", password).apply();
    }

    public static String getLocalPassword(Context context) {
        return prefs(context).getString("local_password", "");
    }

    /** The phone folder whose files are synced to the box (FolderService); the storage root until set. */
    public static String getLocalPath(Context context) {
        return prefs(context).getString("local_path", FileUtil.getRootPath());
    }

    private static boolean get(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isNfsVisitEnabled(Context context) {
        return get(context, "nfs_visit");
    }

    public static void setNfsVisitEnabled(Context context, boolean enabled) {
        set(context, "nfs_visit", enabled);
    }

    public static boolean isTimemachineEnabled(Context context) {
        return get(context, "timemachine");
    }

    public static void setTimemachineEnabled(Context context, boolean enabled) {
        set(context, "timemachine", enabled);
    }

    public static boolean isTransmissionEnabled(Context context) {
        return get(context, "transmission");
    }

    public static void setTransmissionEnabled(Context context, boolean enabled) {
        set(context, "transmission", enabled);
    }

    public static boolean isFolderSyncEnabled(Context context) {
        return get(context, "folder_sync");
    }

    public static void setFolderSyncEnabled(Context context, boolean enabled) {
        set(context, "folder_sync", enabled);
    }

    public static boolean isWeChatSyncEnabled(Context context) {
        return get(context, "wechat_sync");
    }

    public static void setWeChatSyncEnabled(Context context, boolean enabled) {
        set(context, "wechat_sync", enabled);
    }

    /** Whether the disk set-up screen (CheckHddSocketActivity) is open. */
    public static void setHddCheckActive(Context context, boolean active) {
        prefs(context).edit().putBoolean("hdd_check_active", active).apply();
    }
}
