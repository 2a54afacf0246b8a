/*
 * Builds the app's request URLs from two bases. The login-host base is read once from the app's
 * private preferences when the class loads. The box base comes from SsdpBoxManager on every call,
 * so box URLs follow whatever base it returns at that moment. Most methods append a fixed path to
 * one base, and a few add query values, path segments or a computed time range. A connectivity
 * check sits alongside.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.rallerex.storage.RalleRexApplication;

import java.util.TimeZone;

public class ApiUrls {

    /**
     * Read once at class initialization, so later changes to the login_host preference are not
     * seen until the process restarts. The application context must already be set when this class
     * is first used.
     */
    private static String baseUrl = RalleRexApplication.appContext.getSharedPreferences("rallerex_dev", Context.MODE_PRIVATE).getString("login_host", "https://login.cloudbox.example:443");

    public static String getBoxBaseUrl() {
        return SsdpBoxManager.getInstance().getBaseUrl();
    }

    public static String getLoginHostUrl() {
        return baseUrl;
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. A missing connectivity service or
     * an empty or null list gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        if (infos != null && infos.length > 0) {
            for (NetworkInfo info : infos) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getBoxNameUrl() {
        // Built on the login-host base, not the box base.
        return baseUrl + "/remote_control/box_name/";
    }

    public static String getInfoUrl() {
        // The detailed flag and the token value are fixed in the query string.
        return getBoxBaseUrl() + "/info?detailed=1&dev_token=test";
    }

    //获取box包含相册
    public static String getAlbumListUrl() {
        return getBoxBaseUrl() + "/album/list";
    }

    //获取存储空间
    public static String getCapacityUrl() {
        return getBoxBaseUrl() + "/files/capacity?detailed=1";
    }

    //登陆
    public static String getLoginUrl() {
        return baseUrl + "/register/login/";
    }

    //获取authoration
    public static String getAuthUrl() {
        return getBoxBaseUrl() + "/auth/get_auth";
    }

    //获取用户信息
    public static String getUserInfoUrl() {
        return baseUrl + "/register/user_info/";
    }

    //注册用户信息
    public static String getRegisterUserInfoUrl() {
        // Same URL as getUserInfoUrl.
        return baseUrl + "/register/user_info/";
    }

    //获取用户绑定的box
    public static String getBoundBoxesUrl() {
        // getRemoteBindBoxUrl appends a box id to this same path, but without a trailing slash.
        return baseUrl + "/remote_control/binding_box/";
    }

    public static String getRegisterBindingBoxUrl() {
        return baseUrl + "/register/binding_box/";
    }

    //解除box绑定
    public static String getUnbindBoxUrl(String dns) {
        // The dns value becomes a path segment as given, then a slash, so "abc" gives base +
        // /register/unbinding_box/abc/.
        return baseUrl + "/register/unbinding_box/" + dns + "/";
    }

    public static String getInitBindUrl() {
        return getBoxBaseUrl() + "/auth/init_bind";
    }

    public static String getToBindUrl() {
        return getBoxBaseUrl() + "/auth/to_bind";
    }

    public static String getBoxSignUrl() {
        return baseUrl + "/register/box_sign/";
    }

    //根据手机号啊获取用户账户信息
    public static String getAccountIdUrl() {
        return baseUrl + "/register/updateView/account_id/";
    }

    public static String getAddAlbumUrl() {
        return getBoxBaseUrl() + "/album/add";
    }

    public static String getRenameAlbumUrl() {
        return getBoxBaseUrl() + "/album/rename";
    }

    public static String getRemoveAlbumUrl() {
        return getBoxBaseUrl() + "/album/remove";
    }

    public static String getAddPhotoToAlbumUrl() {
        return getBoxBaseUrl() + "/album/add_photo";
    }

    public static String getRemovePhotoFromAlbumUrl() {
        return getBoxBaseUrl() + "/album/remove_photo";
    }

    public static String getAlbumFileListUrl(String albumId) {
        // albumId is appended as given as the album_id query value.
        return getBoxBaseUrl() + "/album/file/list?album_id=" + albumId;
    }

    public static String getEncryptBackupUrl() {
        return getBoxBaseUrl() + "/encrypt_backup";
    }

    public static String getDeleteEncryptBackupUrl() {
        return getBoxBaseUrl() + "/delete_encrypt_backup";
    }

    public static String getLoginBoxUrl() {
        return getBoxBaseUrl() + "/auth/login_box";
    }


    public static String getSendSmsCodeUrl() {
        return baseUrl + "/register/sms/sendcode/";
    }

    public static String getForgetPasswordCodeUrl() {
        return baseUrl + "/register/forget_pw/code/";
    }

    public static String getForgetPasswordVerifyUrl() {
        return baseUrl + "/register/forget_pw/verify/";
    }

    public static String getForgetPasswordUrl() {
        return baseUrl + "/register/forget_pw/";
    }

    public static String getAccountExistUrl() {
        return baseUrl + "/register/account/exist/";
    }

    public static String getRegisterUrl() {
        return baseUrl + "/register/";
    }

    public static String getRegisterPasswordUrl() {
        return baseUrl + "/register/password/";
    }

    public static String getAddDeviceUrl() {
        return getBoxBaseUrl() + "/devices/add_v2";
    }

    public static String getMkdirUrl() {
        return getBoxBaseUrl() + "/files/mkdir_v2";
    }

    public static String getDeleteFileUrl() {
        return getBoxBaseUrl() + "/files/delete_v2";
    }

    public static String getMoveFileUrl() {
        return getBoxBaseUrl() + "/files/move_v2";
    }

    public static String getCopyFileUrl() {
        return getBoxBaseUrl() + "/files/copy_v2";
    }

    public static String getRestoreFileUrl() {
        return getBoxBaseUrl() + "/files/restore_v2";
    }

    public static String getUploadFileUrl() {
        return getBoxBaseUrl() + "/files/upload_v2";
    }

    public static String getRenameFileUrl(@Nullable String path, @Nullable String newName) {
        return getBoxBaseUrl() + "/files/rename_v2";
    }

    public static String getCommentUrl(@Nullable String path, @Nullable String file) {
        return getBoxBaseUrl() + "/files/comment";
    }

    public static String getUploadPhotoUrl() {
        return getBoxBaseUrl() + "/photos/upload_v2";
    }

    public static String getFileExtInfoUrl(int id) {
        // The id goes into the file_id query value, so 42 gives box base +
        // /files/file_ext_info?file_id=42.
        return getBoxBaseUrl() + "/files/file_ext_info?file_id=" + id;
    }

    public static String getStaModeUrl() {
        return getBoxBaseUrl() + "/config/network/sta_mode";
    }

    public static String getListFileUrl() {
        return getBoxBaseUrl() + "/files/list_file";
    }

    public static String getGroupEventListMoreUrl() {
        return getBoxBaseUrl() + "/activities/group_event/list_more";
    }

    public static String getGroupEventListUrl() {
        return getBoxBaseUrl() + "/activities/group_event/list";
    }

    public static String getFetchDiffFileInfoUrl() {
        return getBoxBaseUrl() + "/files/fetch_diff_file_info";
    }

    public static String getDevicesByUuidUrl() {
        // The device id is looked up on every call and appended as the uuid query value.
        return getBoxBaseUrl() + "/devices?uuid=" + DeviceIdProvider.getDeviceId(
                RalleRexApplication.appContext);
    }

    public static String getListRecycleFileUrl() {
        return getBoxBaseUrl() + "/files/list_recycle_file";
    }

    public static String getLanConfigUrl() {
        return getBoxBaseUrl() + "/config/network/lan";
    }

    public static String getDownloadFileUrl(Context context, int fileId) {
        // FileUtil resolves the id to a path, which becomes the path query value.
        return getBoxBaseUrl() + "/files/download_v2?path=" + FileUtil.getFilePath(context, fileId);
    }

    public static String getLanConfigUpdateUrl() {
        // Same URL as getLanConfigUrl.
        return getBoxBaseUrl() + "/config/network/lan";
    }

    public static String getDevicesUrl() {
        // Same path as getDevicesByUuidUrl without the uuid query.
        return getBoxBaseUrl() + "/devices";
    }

    public static String getRemoteBindBoxUrl(String ssdpBoxId) {
        return baseUrl + "/remote_control/binding_box/" + ssdpBoxId;
    }

    public static String getDeviceSyncUrl() {
        return getBoxBaseUrl() + "/devices/sync";
    }

    public static String getBackupInfosUrl() {
        return getBoxBaseUrl() + "/devices/backup_infos";
    }

    public static String getRemoteConfigUrl() {
        return getBoxBaseUrl() + "/config/remote";
    }

    public static String getPhotoPreviewUrl(int fileId) {
        // Preview and thumbnail URLs share the photos download path and differ only in the type
        // value.
        return getBoxBaseUrl() + "/photos/download_v2?file_id=" + fileId + "&type=preview";
    }

    public static String getSmbConfigUrl() {
        return getBoxBaseUrl() + "/config/smb";
    }

    public static String getPhotoThumbnailUrl(int fileId) {
        return getBoxBaseUrl() + "/photos/download_v2?file_id=" + fileId + "&type=thumbnail";
    }

    /**
     * The map host is http://restapi.amap.com unless the "map_host" setting in the rallerex_dev
     * preferences names another, such as the stand-in.
     */
    public static String getRegeoUrl(double lat, double lng) {
        // The map host preference is read on every call, unlike baseUrl. The format puts longitude
        // first, so lat 31.2 and lng 121.5 give location=121.5,31.2.
        return String.format(
                RalleRexApplication.appContext.getSharedPreferences("rallerex_dev", Context.MODE_PRIVATE)
                        .getString("map_host", "http://restapi.amap.com") + "/v3/geocode/regeo?key=YOUR_AMAP_KEY&location=%s,%s",
                lng, lat);
    }

    public static String getDeviceRestoreUrl() {
        return getBoxBaseUrl() + "/devices/restore";
    }

    public static String getConnectedDevicesUrl() {
        return getBoxBaseUrl() + "/devices/connected_devices";
    }

    public static String getFileInfoUrl(int id) {
        return getBoxBaseUrl() + "/files/file_info?file_id=" + id;
    }

    public static String getForgetPasswordUserCodeUrl(String registerId) {
        // registerId becomes a path segment after getForgetPasswordCodeUrl's path, followed by a
        // slash.
        return baseUrl + "/register/forget_pw/code/" + registerId + "/";
    }

    public static String getNetworkResetUrl() {
        return getBoxBaseUrl() + "/config/network/reset";
    }

    public static String getConfigResetUrl() {
        return getBoxBaseUrl() + "/config/reset";
    }

    public static String getNgrokUrl() {
        return baseUrl + "/register/updateView/ngrok/";
    }

    public static String getUpdatePhoneUrl() {
        // The same base as baseUrl, reached through its getter.
        return getLoginHostUrl() + "/register/update/phone/";
    }

    public static String getPrivacyUrl() {
        // A fixed URL that uses neither baseUrl nor the login_host preference.
        return "http://login.cloudbox.example/register/privacy/";
    }

    public static String getWifiConfigUrl() {
        return getBoxBaseUrl() + "/config/network/wifi";
    }

    public static String getWirelessConfigUrl() {
        return getBoxBaseUrl() + "/config/network/wireless";
    }

    public static String getApModeUrl() {
        return getBoxBaseUrl() + "/config/network/ap_mode";
    }

    // 获取活动信息
    public static String getEventInfoUrl() {
        return getBoxBaseUrl() + "/event/event_info";
    }

    public static String getBackupInfoUrl() {
        // Shifts now by the raw zone offset, floors to a day boundary, then shifts back, ignoring
        // daylight saving. With UTC+8 (28,800,000 ms) at 02:00 UTC the start is 16:00 UTC the day
        // before, and at 20:00 UTC it is 16:00 UTC that day; each is the current local midnight.
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getRawOffset();
        long startTime = (now + offset) / 86400000L * 86400000L - offset;
        // Both bounds are sent in whole seconds. The end time reads the clock again, so it can
        // fall slightly after the now used for the start.
        return getBoxBaseUrl() + "/files/backup_info?start_time=" + startTime / 1000L
                + "&end_time=" + System.currentTimeMillis() / 1000L;
    }

    public static String getNetworkStatusUrl() {
        // This and the next three methods use the box's /config/network/v2 paths, which are
        // separate from the /config/network paths above.
        return getBoxBaseUrl() + "/config/network/v2/status";
    }

    public static String getConfigIpAddressUrl() {
        return getBoxBaseUrl() + "/config/network/v2/configIPAddress";
    }

    public static String getConfigWifiStaUrl() {
        return getBoxBaseUrl() + "/config/network/v2/configWiFiSta";
    }

    public static String getForgetWifiUrl() {
        return getBoxBaseUrl() + "/config/network/v2/forgetWiFi";
    }
}
