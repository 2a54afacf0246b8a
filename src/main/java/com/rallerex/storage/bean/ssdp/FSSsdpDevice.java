package com.rallerex.storage.bean.ssdp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A box that answered the search, e.g. {"ip":["192.168.1.20"],"serial_num":"RX00000001"}.
 */
public class FSSsdpDevice {
    private String deviceSerial;
    private List<String> ipaddressList = new ArrayList<String>();

    public void parseSsdpDeviceWithJson(JSONObject json) throws JSONException {
        deviceSerial = json.optString("serial_num");
        JSONArray ips = json.getJSONArray("ip");
        for (int i = 0; i < ips.length(); i++) {
            ipaddressList.add(ips.getString(i));
        }
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public List<String> getIpaddressList() {
        return ipaddressList;
    }
}
