/*
 * Parses a reply that wraps a device list, keeping only the first entry, read through
 * DeviceInfo.initWithJsonStrSpec, together with error_code and message.
 */
package com.rallerex.storage.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoResult {

    private int errorCode;
    private String errorMessage;
    private DeviceInfo deviceInfo;

    public DeviceInfoResult() {
    }

    public static DeviceInfoResult initWithJsonStr(String str) {
        DeviceInfoResult result = new DeviceInfoResult();
        try {
            JSONObject obj = new JSONObject(str);
            JSONArray list = obj.optJSONArray("list");
            // A missing or empty list leaves deviceInfo null, which callers can test for.
            if (list != null && list.length() != 0) {
                String deviceStr = list.getJSONObject(0).toString();
                result.deviceInfo = DeviceInfo.initWithJsonStrSpec(deviceStr);
            }
            String message = obj.getString("message");
            result.errorCode = obj.getInt("error_code");
            result.errorMessage = message;
        } catch (JSONException e) {
            // Errors are only logged, and fields parsed before the failure stay set: if the first
            // list entry lacks uuid, message and error_code are never read, so they stay null and
            // 0.
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
