/*
 * Models one network interface's status and address settings and turns a JSON status reply into a
 * list sorted by type. Two parsers handle two reply layouts. setMoreProNetWorkStatusList reads
 * address fields from a nested "address_info" object. setMoreProNetWorkStatusList_v2 reads them
 * flat from each entry, skips bridge and untyped entries, and takes DNS servers from an array.
 * Both turn the integer mask into text through StringUtil.intToIpAddress, replace a "--" gateway
 * with "", and finish with setLastWiFi, which orders the entries by type. getAddressTitle and
 * getIntProto derive display values, and instances move between components as Parcels.
 */
package com.rallerex.storage.bean.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreNetworkPortBean implements Parcelable {
    private final static String TAG = "MoreNetworkPortBean :";
    /**
     * WIRED and WIFI hold the long type names, while ETHERNET_TYPE and WIFI_TYPE hold the short
     * ones. getAddressTitle compares only against the short ones.
     */
    public static String WIRED = "802-3-ethernet";
    public static String ETHERNET_TYPE = "ethernet";

    public static String WIFI = "802-11-wireless";
    public static String WIFI_TYPE = "wifi";

    /**
     * These are the text values of proto. getIntProto tests only against STATIC.
     */
    public static String STATIC = "0";
    public static String DHCP = "1";

    public static String CONNECTED = "connected";
    public static String DISCONNECTED = "disconnected";
    public static String UNAVAILABLE = "unavailable";
    public static String UNMANGED = "unmanaged";

    private boolean flag;//  是否选中
    /**
     * String fields default to "", so any optional key missing from the reply leaves "" rather
     * than null.
     */
    private String name = "";
    private String device = "";
    private String state = "";
    private String type = "";
    private String proto = "";
    private String ipaddress = "";
    private String mask = "";
    private String gateway = "";
    private String dns = "";
    private String dns2 = "";
    private String ssid = "";
    /**
     * Stays 0 when the reply has no "ingore-auto-dns" key.
     */
    private int ingore_auto_dns;

    /**
     * Reads the layout where address fields sit inside "address_info". The method returns the list
     * rather than null. A missing "data" gives an empty list. A JSONException partway through
     * keeps the entries already added, drops the one being built, and skips the sort. For example,
     * if the third entry lacks "device", the first two come back in reply order.
     */
    public static List<MoreNetworkPortBean> setMoreProNetWorkStatusList(JSONObject jsonObject) {
        List<MoreNetworkPortBean> allNetworkPortList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            LogUtil.debug(TAG + "setMoreProNetWorkStatusList data : " + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                MoreNetworkPortBean moreNetworkPortBean = new MoreNetworkPortBean();
                JSONObject networkObject = (JSONObject) jsonArray.get(i);
                // device, type and name are required. Every later key is checked with has() first.
                moreNetworkPortBean.setDevice(networkObject.getString("device"));
                moreNetworkPortBean.setType(networkObject.getString("type"));
                moreNetworkPortBean.setName(networkObject.getString("name"));

                if (networkObject.has("state")) {
                    moreNetworkPortBean.setState(networkObject.getString("state"));
                }

                // Without "address_info", all address fields keep their "" or 0 defaults.
                if (networkObject.has("address_info")) {
                    JSONObject addressObject = networkObject.getJSONObject("address_info");
                    if (addressObject.has("proto")) {
                        moreNetworkPortBean.setProto(addressObject.getString("proto"));
                    }
                    if (addressObject.has("ingore-auto-dns")) {
                        // getInt here can still throw if the key holds a non-numeric value, which
                        // ends the whole parse through the catch below.
                        moreNetworkPortBean.setIngore_auto_dns(addressObject.getInt("ingore-auto-dns"));
                    }
                    if (addressObject.has("ipaddress")) {
                        moreNetworkPortBean.setIpaddress(addressObject.getString("ipaddress"));
                    }
                    if (addressObject.has("mask")) {
                        // The mask arrives as an integer and is stored as text produced by
                        // StringUtil.intToIpAddress.
                        moreNetworkPortBean.setMask(StringUtil.intToIpAddress(addressObject.getInt("mask")));
                    }
                    if (addressObject.has("gateway")) {
                        String gateway = addressObject.getString("gateway");
                        if (gateway.equals("--")) gateway = "";
                        moreNetworkPortBean.setGateway(gateway);//"gateway":"--"代表没有网关
                    }
                    if (addressObject.has("dns")) {
                        moreNetworkPortBean.setDns(addressObject.getString("dns"));
                    }
                    if (addressObject.has("dns2")) {
                        moreNetworkPortBean.setDns2(addressObject.getString("dns2"));
                    }
                }
                allNetworkPortList.add(moreNetworkPortBean);
            }
            // Sorting happens only after every entry has parsed, so a list returned after an
            // exception keeps reply order.
            setLastWiFi(allNetworkPortList);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.debug(TAG + "/network/status_v2 异常，" + e.getMessage());
        }
        return allNetworkPortList;
    }

    /**
     * Reads the flat layout. Entries with an empty type or type "bridge" are skipped before any
     * field is set, so they never appear in the result. Error handling matches the v1 parser:
     * partial results on a JSONException, an empty list if "data" is missing, and no sort after a
     * failure.
     */
    public static List<MoreNetworkPortBean> setMoreProNetWorkStatusList_v2(JSONObject jsonObject) {
        List<MoreNetworkPortBean> allNetworkPortList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            LogUtil.debug(TAG + "setMoreProNetWorkStatusList_v2 data : " + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                MoreNetworkPortBean moreNetworkPortBean = new MoreNetworkPortBean();
                JSONObject networkObject = (JSONObject) jsonArray.get(i);
                String type = networkObject.getString("type");
                if (type.isEmpty() || type.equals("bridge")) {
                    continue;
                }
                moreNetworkPortBean.setDevice(networkObject.getString("device"));
                moreNetworkPortBean.setType(type);
                moreNetworkPortBean.setName(networkObject.getString("name"));

                if (networkObject.has("address") && !networkObject.getString("address").isEmpty()){
                    moreNetworkPortBean.setIpaddress(networkObject.getString("address"));
                }

                if (networkObject.has("state")) {
                    moreNetworkPortBean.setState(networkObject.getString("state"));
                }

                // Only this layout supplies ssid. The v1 parser leaves it "".
                if (networkObject.has("ssid")) {
                    moreNetworkPortBean.setSsid(networkObject.getString("ssid"));
                }

                if (networkObject.has("proto")) {
                    moreNetworkPortBean.setProto(networkObject.getString("proto"));
                }

                if (networkObject.has("ingore-auto-dns")) {
                    moreNetworkPortBean.setIngore_auto_dns(networkObject.getInt("ingore-auto-dns"));
                }
                if (networkObject.has("mask")) {
                    String mask = StringUtil.intToIpAddress(networkObject.getInt("mask"));
                    if (mask.equals("0.0.0.0")) mask = "";
                    moreNetworkPortBean.setMask(mask);
                }
                if (networkObject.has("gateway")) {
                    String gateway = networkObject.getString("gateway");
                    if (gateway.equals("--")) gateway = "";
                    moreNetworkPortBean.setGateway(gateway);//"gateway":"--"代表没有网关
                }
                if (networkObject.has("dns")) {
                    // The first element fills dns and the second fills dns2, as in the v1
                    // layout. Any further entries are ignored.
                    JSONArray dnsArray = networkObject.getJSONArray("dns");
                    for (int j = 0;j < dnsArray.length();j++){
                        if (j == 0) moreNetworkPortBean.setDns(dnsArray.getString(j));
                        else if (j == 1) moreNetworkPortBean.setDns2(dnsArray.getString(j));
                    }
                }
                allNetworkPortList.add(moreNetworkPortBean);
            }
            // Same final ordering as the v1 parser, so callers see both layouts sorted alike.
            setLastWiFi(allNetworkPortList);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.debug(TAG + "/network/status_v2 异常，" + e.getMessage());
        }
        return allNetworkPortList;
    }

    /**
     * Sorts the list in place by type, ignoring case. Collections.sort is stable, so entries of
     * equal type keep their reply order. Example: "wifi", "ethernet", "wifi" becomes "ethernet",
     * "wifi", "wifi". With the long names, "802-11-wireless" sorts before "802-3-ethernet" because
     * '1' comes before '3'.
     */
    private static void setLastWiFi(List<MoreNetworkPortBean> networkPortList) {
        Collections.sort(networkPortList, new Comparator<MoreNetworkPortBean>() {
            @Override
            public int compare(MoreNetworkPortBean bean1, MoreNetworkPortBean bean2) {
                return bean1.getType().compareToIgnoreCase(bean2.getType());
            }
        });
    }

    /**
     * Matches only the short types "ethernet" and "wifi", not the 802-* names; any other type gets
     * "". Reads resources through RalleRexApplication.appContext, so that must already be set.
     */
    public String getAddressTitle() {
        if (type.equals(ETHERNET_TYPE)) {
            return RalleRexApplication.appContext.getString(R.string.wired_network);
        } else if (type.equals(WIFI_TYPE)) {
            return RalleRexApplication.appContext.getString(R.string.wifi_network);
        } else {
            return "";
        }
    }

    /**
     * Only the exact text "0" maps to 0. The default "", "1" and any other value all map to 1.
     */
    public int getIntProto() {
        return proto.equals(STATIC) ? 0 : 1;//协议，0表示手动，1表示dhcp(自动)
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIngore_auto_dns() {
        return ingore_auto_dns;
    }

    public void setIngore_auto_dns(int ingore_auto_dns) {
        this.ingore_auto_dns = ingore_auto_dns;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: flag, name, device, state, type, proto, ingore_auto_dns, then the address strings
        // and ssid. The int sits between proto and ipaddress, and the Parcel constructor must read
        // it at the same point.
        dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.device);
        dest.writeString(this.state);
        dest.writeString(this.type);
        dest.writeString(this.proto);
        dest.writeInt(this.ingore_auto_dns);
        dest.writeString(this.ipaddress);
        dest.writeString(this.mask);
        dest.writeString(this.gateway);
        dest.writeString(this.dns);
        dest.writeString(this.dns2);
        dest.writeString(this.ssid);
    }

    public MoreNetworkPortBean() {
    }

    protected MoreNetworkPortBean(Parcel in) {
        // Mirrors writeToParcel field by field; any non-zero first byte restores flag as true.
        this.flag = in.readByte() != 0;
        this.name = in.readString();
        this.device = in.readString();
        this.state = in.readString();
        this.type = in.readString();
        this.proto = in.readString();
        this.ingore_auto_dns = in.readInt();
        this.ipaddress = in.readString();
        this.mask = in.readString();
        this.gateway = in.readString();
        this.dns = in.readString();
        this.dns2 = in.readString();
        this.ssid = in.readString();
    }

    /**
     * Lets the platform rebuild beans and arrays of beans from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<MoreNetworkPortBean> CREATOR = new Parcelable.Creator<MoreNetworkPortBean>() {
        @Override
        public MoreNetworkPortBean createFromParcel(Parcel source) {
            return new MoreNetworkPortBean(source);
        }

        @Override
        public MoreNetworkPortBean[] newArray(int size) {
            return new MoreNetworkPortBean[size];
        }
    };
}
