package com.rallerex.storage.util;

import android.content.Context;

import java.io.File;

/**
 * preference工具类
 */

public class AppPrefs {

    /**
     * Static cache shared by getDeviceId and setDeviceId. clearAll resets it so the next read
     * goes back to preferences.
     */
    private static String cachedDeviceId = null;//缓存deviceId

    /**
     * box的access_token
     *
     * @param context
     * @return 返回BoxToken
     */
    public static String getBoxToken(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString("BoxToken", "unknown");
    }

    /**
     * 设置今日备份数量
     *
     * @param context
     */
    public static void setTodayBackupCount(Context context, int backup) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putInt
                ("todaybackupcount", backup).apply();
    }

    public static void setMemory(Context context, long memory) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putLong
                ("memory", memory).apply();
    }

    /**
     * 保存BoxToken
     *
     * @param BoxToken
     */
    public static void setBoxToken(Context context, String BoxToken) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("BoxToken", BoxToken).apply();
    }

    /**
     * 设置局域网是否可用
     *
     * @param isLanEnable
     */
    public static boolean setLanEnabled(Context context, boolean isLanEnable) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putBoolean
                ("is_lan", isLanEnable).commit();
    }

    /**
     * connect_sessionId
     *
     * @param context
     */
    public static String getSessionId(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("SessionId", "unknown");
    }

    public static void setTotalFile(Context context, long totalFile) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putLong
                ("total_file", totalFile).apply();
    }

    /**
     * connect
     *
     * @param sessionId
     */
    public static boolean setSessionId(Context context, String sessionId) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("SessionId", sessionId).commit();
    }

    /**
     * remote_connection
     * 远程是否可用
     *
     * @param remote
     */
    public static boolean setRemoteConnEnabled(Context context, boolean remote) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putBoolean
                ("remote_conn_enable", remote).commit();
    }

    /**
     * 获取设备的序列号。
     *
     * @param context
     * @return 如果有则返回序列号，否则返回unknown。
     */
    public static String getSerial(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("serial", "unknown");
    }

    public static void setUserCapacity(Context context, long userCapacity) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putLong
                ("user_capacity", userCapacity).apply();
    }

    /**
     * 设置设备序列号。
     *
     * @param context
     * @return 是否成功。
     */
    public static boolean setSerial(Context context, String serial) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("serial", serial).commit();
    }

    /**
     * smb_access_enable
     * SmbAccess是否可用
     *
     * @param smb_access_enable
     */
    public static boolean setSmbAccessEnabled(Context context, boolean smb_access_enable) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putBoolean
                ("smb_access_enable", smb_access_enable).commit();
    }

    /**
     * 获取设备文件夹
     *
     * @param context
     * @return 返回设备文件夹，否则返回unknown
     */
    public static String getDeviceFolder(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("device_folder", "unknown");
    }

    public static void setBackupSize(Context context, long backupSize) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putLong
                ("backup_size", backupSize).apply();
    }

    /**
     * 设置设备文件夹
     *
     * @param deviceFolder
     */
    public static void setDeviceFolder(Context context, String deviceFolder) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("device_folder", deviceFolder).apply();
    }

    /**
     * 是否下载所有文件
     *
     * @param context
     * @param isDownloadAllFile
     * @return
     */
    public static boolean setDownloadAllFile(Context context, boolean isDownloadAllFile) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putBoolean
                ("isDownloadAllFile", isDownloadAllFile).commit();
    }

    public static String getWifiInfo(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("wifi_info", "unknown");
    }

    public static void setAvailableCapacity(Context context, long availableCap) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putLong
                ("available_capacity", availableCap).apply();
    }

    public static void setWifiInfo(Context context, String wifiInfo) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("wifi_info", wifiInfo).apply();
    }

    /**
     * 是否是恢复出厂设置
     *
     * @param context
     * @param isFactoryReset
     * @return
     */
    public static boolean setFactoryReset(Context context, boolean isFactoryReset) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putBoolean
                ("isFactoryReset", isFactoryReset).commit();
    }

    /**
     * 获取deviceId，首次读取后缓存
     *
     * @param context
     */
    public static String getDeviceId(Context context) {
        // The "unknown" default is cached too. A "device_id" written without going through
        // setDeviceId is not seen until the process restarts.
        if (cachedDeviceId == null) {
            cachedDeviceId = context.getSharedPreferences("rallerex",
                    Context.MODE_PRIVATE).getString("device_id", "unknown");
        }
        return cachedDeviceId;
    }

    /**
     * 保存deviceId并更新缓存
     *
     * @param context
     * @param deviceId
     */
    public static void setDeviceId(Context context, String deviceId) {
        // The cache is updated before the background apply, so readers in this process see the new
        // id at once.
        cachedDeviceId = deviceId;
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("device_id", deviceId).apply();
    }

    public static int getTodayBackupCount(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getInt
                ("todaybackupcount", 0);
    }

    /**
     * 设置user_url
     *
     * @param user_url
     */
    public static void setUrl(Context context, String user_url) {
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("url", user_url).apply();
    }

    /**
     * 获取当前用户的url
     *
     * @param context
     * @return 返回当前用户的url
     */
    public static String getUrl(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("url", "http://unknown");
    }

    /**
     * 用于设置下载路径
     *
     * @param context
     * @param path
     */
    public static boolean setPath(Context context, String path) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("path", path).commit();
    }

    public static long getMemory(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getLong
                ("memory", 0);
    }

    public static boolean setFirmwareVersion(Context context, String firmwareVersion) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("firmware_version", firmwareVersion).commit();
    }

    public static long getTotalFile(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getLong
                ("total_file", 0);
    }

    /**
     * 用于设置用户名
     *
     * @param context
     * @param accountNumber
     */
    public static boolean setAccountNumber(Context context, String accountNumber) {
        // getAccountNumber reads the same "aacount_number" key. Renaming it in one place only
        // loses stored values.
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("aacount_number", accountNumber).commit();
    }

    public static long getUserCapacity(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getLong
                ("user_capacity", 0);
    }

    /**
     * 设置时间Session
     *
     * @param context
     * @param date
     */
    public static void setTimeoutSession(Context context, String date) {
        // Commits synchronously, but the result is discarded.
        context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().putString
                ("TIME_OUT_SESSION", date).commit();
    }

    public static long getBackupSize(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getLong
                ("backup_size", 0);
    }

    public static long getAvailableCapacity(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getLong
                ("available_capacity", 0);
    }

    public static String getDownloadPath(Context context) {
        // When unset, this defaults to RalleRexDownload under FileUtil.getRootPath().
        String path = context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("path", FileUtil.getRootPath() + "/RalleRexDownload");

        File d = new File(path);
        // The directory is created on each read if it is missing. The mkdirs result is ignored, so
        // the returned path may still not exist.
        if (!d.exists()) d.mkdirs();
        return path;
    }

    /**
     * 用于查询局域网是否可用
     *
     * @return
     */
    public static boolean isLanEnabled(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getBoolean
                ("is_lan", false);
    }

    /**
     * Removes every key in "rallerex" and returns whether the commit succeeded. cachedDeviceId is
     * reset here as well.
     */
    public static boolean clearAll(Context context) {
        cachedDeviceId = null;
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).edit().clear()
                .commit();
    }

    public static boolean isRemoteConnEnabled(Context context) {
        // Remote access defaults to true, while LAN and SMB default to false.
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getBoolean
                ("remote_conn_enable", true);
    }

    public static boolean isSmbAccessEnabled(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getBoolean
                ("smb_access_enable", false);
    }

    public static String getFirmwareVersion(Context context) {
        // Defaults to an empty string, not "unknown" like the other string getters.
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("firmware_version", "");
    }

    public static boolean isDownloadAllFile(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getBoolean
                ("isDownloadAllFile", false);
    }

    public static boolean isFactoryReset(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getBoolean
                ("isFactoryReset", false);
    }

    /**
     * 获取用户的名称
     *
     * @param context
     * @return
     */
    public static String getAccountNumber(Context context) {
        return context.getSharedPreferences("rallerex", Context.MODE_PRIVATE).getString
                ("aacount_number", "");
    }

}
