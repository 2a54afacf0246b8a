/*
 * Parses a box's status JSON into fields such as serial number, remote access and SMB flags,
 * firmware version, error code, device status and IP list, through the static
 * getBoxInfoDetailWith. Each key is copied only when it is present, and a parse error yields an
 * empty object instead of an exception, so callers check fields rather than catch errors.
 */
package com.rallerex.storage.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxInfoDetail {
    private String box_serial_num;
    private String allowed_remote;
    private String smb_enable;
    private int error_code;
    private String firmware_version;
    private String message;
    private String[] ip_list;
    /** 2 while the box's Transmission runs. */
    private int device_status;

    /**
     * Missing keys keep their defaults: null strings, a null ip_list, and 0 for error_code and
     * device_status, so a reply without error_code reads the same as a reply with code 0.
     */
    public static BoxInfoDetail getBoxInfoDetailWith(String str) {
        try {
            BoxInfoDetail detail = new BoxInfoDetail();
            JSONObject obj = new JSONObject(str);
            if (obj.has("box_serial_num"))
                detail.setBox_serial_num(obj.getString("box_serial_num"));
            if (obj.has("allowed_remote"))
                detail.setAllowed_remote(obj.getString("allowed_remote"));
            if (obj.has("smb_enable"))
                detail.setSmb_enable(obj.getString("smb_enable"));
            if (obj.has("firmware_version"))
                detail.setFirmware_version(obj.getString("firmware_version"));
            if (obj.has("error_code"))
                detail.setError_code(obj.getInt("error_code"));
            if (obj.has("device_status"))
                detail.device_status = obj.getInt("device_status");
            if (obj.has("message"))
                detail.setMessage(obj.getString("message"));
            // The JSON array is copied into a String array of the same length; an empty array
            // gives an empty, non-null list.
            if (obj.has("ip_list")) {
                JSONArray array = obj.getJSONArray("ip_list");
                String[] list = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    list[i] = array.getString(i);
                }
                detail.setIp_list(list);
            }
            return detail;
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // On a JSONException the partly filled detail is dropped and a fresh one is returned, so
        // even keys read before the failing one are lost.
        return new BoxInfoDetail();
    }

    public String getAllowed_remote() {
        return allowed_remote;
    }

    public String getBox_serial_num() {
        return box_serial_num;
    }

    public int getError_code() {
        return error_code;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public String[] getIp_list() {
        return ip_list;
    }

    public String getMessage() {
        return message;
    }

    public String getSmb_enable() {
        return smb_enable;
    }

    public boolean isAllowedRemote() {
        // Only the exact string "1" counts as enabled; "true", "01" or a missing value all give
        // false.
        return "1".equals(this.allowed_remote);
    }

    public boolean isSmbEnable() {
        return "1".equals(this.smb_enable);
    }

    public void setAllowed_remote(String allowed_remote) {
        this.allowed_remote = allowed_remote;
    }

    public void setBox_serial_num(String box_serial_num) {
        this.box_serial_num = box_serial_num;
    }

    public int getDeviceStatus() {
        return device_status;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setIp_list(String[] ip_list) {
        this.ip_list = ip_list;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSmb_enable(String smb_enable) {
        this.smb_enable = smb_enable;
    }

    public String toString() {
        // ip_list and device_status are not printed.
        return "BoxInfoDetail{box_serial_num='" + this.box_serial_num + '\'' + ", allowed_remote='" + this.allowed_remote + '\'' + ", smb_enable='" + this.smb_enable + '\'' + ", error_code=" + this.error_code + ", message='" + this.message + '\'' + ", firmware_version='" + this.firmware_version + '\'' + '}';
    }
}
