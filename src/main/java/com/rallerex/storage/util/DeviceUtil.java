package com.rallerex.storage.util;

import android.content.Context;

/**
 * Settings of the other app version that AppPrefs does not hold, in the same preferences file:
 * the last known NFS, Time Machine and Transmission states of the box (shown until it answers),
 * and whether this phone syncs its folders and WeChat files.
 */
public class DeviceUtil {

    private static boolean get(Context context, String key) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private static void set(Context context, String key, boolean value) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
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
}
