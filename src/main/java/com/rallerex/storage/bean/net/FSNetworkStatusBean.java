package com.rallerex.storage.bean.net;

import org.json.JSONObject;

/**
 * The box's current network state, read from the "info" object of the
 * /config/network/v2/status reply. Missing fields read as "" (false for the wired link).
 */
public class FSNetworkStatusBean {

    private boolean wiredConnected;
    private String deviceName = "";
    private String proto = "";
    private String ipaddress = "";
    private String netmask = "";
    private String gateway = "";
    private String dns = "";
    private String ssid = "";
    private String bssid = "";

    public void setNetworkStatusWithJson(JSONObject info) {
        wiredConnected = info.optBoolean("wired_connected");
        deviceName = info.optString("device");
        proto = info.optString("proto");
        ipaddress = info.optString("ipaddress");
        netmask = info.optString("netmask");
        gateway = info.optString("gateway");
        dns = info.optString("dns");
        ssid = info.optString("ssid");
        bssid = info.optString("bssid");
    }

    public boolean getWiredConnected() {
        return wiredConnected;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProto() {
        return proto;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns() {
        return dns;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}
