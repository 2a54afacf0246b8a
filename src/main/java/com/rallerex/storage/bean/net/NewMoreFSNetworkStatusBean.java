/*
 * Parses a JSON status reply of connection entries under "data" into instances of this class and
 * groups them for a container instance. After setProNetWorkStatusList runs, the container's wired
 * and wifi lists hold entries by type, and its map holds four lists split by type and proto. Each
 * parsed entry is a new instance with only its per-connection fields set. Those fields are name,
 * type, proto, IP address, mask, gateway, both DNS values and the active and ingore_auto_dns
 * flags. Classification depends on the shared static type and proto strings, and the accessors for
 * these can change them for every instance. The prefix-length mask from the JSON is stored in
 * dotted form.
 */
package com.rallerex.storage.bean.net;

import com.rallerex.storage.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMoreFSNetworkStatusBean {

    public static String ETHERNET_TYPE = "ethernet";
    public static String WIFI_TYPE = "wifi";
    /**
     * Matched exactly against the proto string from address_info: "0" puts an entry in a static
     * bucket and "1" in a DHCP bucket. Any other value, or no proto at all, puts it in neither.
     */
    public static String STATIC = "0";
    public static String DHCP = "1";
    /**
     * The type strings that entries are matched against. They are static and writable, and
     * setWIRED and setWIFI change them for every instance.
     */
    public static String WIRED = "802-3-ethernet";
    public static String WIFI = "802-11-wireless";

    public static String UNMANGED = "unmanaged";
    public static String CONNECTED = "connected";

    private String TAG = "NewFSNetworkStatusBean_xx:";

    /**
     * The empty-string defaults keep later equals calls on type and proto safe when the JSON omits
     * a field. They also mean a getter returns "" rather than null for such fields.
     */
    private String name = "";
    private String type = "";
    private String proto = "";
    private String ipaddress = "";
    private String mask = "";
    private String gateway = "";
    private String dns = "";
    private String dns2 = "";
    private String state = "";
    /**
     * active must be present in every entry. ingore_auto_dns keeps 0 unless address_info carries
     * "ingore-auto-dns".
     */
    private int active;
    private int ingore_auto_dns;

    /**
     * Set only on the container by the parse method, under the keys "wiredStatic", "wiredDHCP",
     * "wifiStatic" and "wifiDHCP". The per-entry instances leave it null.
     */
    private Map<String, List<NewMoreFSNetworkStatusBean>> netWorkMap;
    private List<NewMoreFSNetworkStatusBean> workStatusWiredList;
    private List<NewMoreFSNetworkStatusBean> workStatusWifiList;

    /**
     * An entry goes into at most one of these four lists, chosen by type and then by an exact
     * proto match.
     */
    private List<NewMoreFSNetworkStatusBean> wiredStaticList;
    private List<NewMoreFSNetworkStatusBean> wiredDHCPList;
    private List<NewMoreFSNetworkStatusBean> wifiStaticList;
    private List<NewMoreFSNetworkStatusBean> wifiDHCPList;

    private List<NewMoreFSNetworkStatusBean> moreNetworkList;

    public List<NewMoreFSNetworkStatusBean> getMoreNetworkList() {
        return moreNetworkList;
    }

    public void setMoreNetworkList(List<NewMoreFSNetworkStatusBean> moreNetworkList) {
        this.moreNetworkList = moreNetworkList;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public int getActive() {
        return active;
    }

    public String getDns() {
        return dns;
    }

    public String getDns2() {
        return dns2;
    }

    public String getGateway() {
        return gateway;
    }

    public int getIngore_auto_dns() {
        return ingore_auto_dns;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getMask() {
        return mask;
    }

    public String getName() {
        return name;
    }

    public Map<String, List<NewMoreFSNetworkStatusBean>> getNetWorkMap() {
        return netWorkMap;
    }

    public String getProto() {
        return proto;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the static value shared by all instances.
     */
    public String getWIFI() {
        return WIFI;
    }

    public String getWIRED() {
        return WIRED;
    }

    public List<NewMoreFSNetworkStatusBean> getWorkStatusWifiList() {
        return workStatusWifiList;
    }

    public List<NewMoreFSNetworkStatusBean> getWorkStatusWiredList() {
        return workStatusWiredList;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIngore_auto_dns(int ingore_auto_dns) {
        this.ingore_auto_dns = ingore_auto_dns;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetWorkMap(Map<String, List<NewMoreFSNetworkStatusBean>> netWorkMap) {
        this.netWorkMap = netWorkMap;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Assigns the static field through an instance, which changes wifi classification for all
     * instances and later parses.
     */
    public void setWIFI(String WIFI) {
        this.WIFI = WIFI;
    }

    public void setWIRED(String WIRED) {
        this.WIRED = WIRED;
    }

    public void setWorkStatusWifiList(List<NewMoreFSNetworkStatusBean>
                                              workStatusWifiList) {
        this.workStatusWifiList = workStatusWifiList;
    }

    public void setWorkStatusWiredList(List<NewMoreFSNetworkStatusBean>
                                               workStatusWiredList) {
        this.workStatusWiredList = workStatusWiredList;
    }

    /**
     * Maps a prefix length to a dotted mask by building the top bits and splitting them into
     * octets. For example 16 gives 255.255.0.0.
     */
    private String masktoString(int mask) {
        // Shift as long so that a prefix length of 0 gives 0.0.0.0
        long ident = 0xFFFFFFFF;
        // 0xFFFFFFFF as an int is -1, so ident is all ones as a long and the AND leaves the
        // shifted value. For mask 16 the shift by 16 gives 0xFFFFFFFF0000, and its low 32 bits are
        // 255.255.0.0.
        ident = ident & ((0xFFFFFFFFL) << (32 - mask));
        String maskString;
        long lb1, lb2, lb3, lb4;
        // Each octet is shifted to the bottom and masked to 0..255. For mask 26 the last octet is
        // 0xC0 = 192, giving 255.255.255.192.
        lb1 = (ident >> 24) & 0xFF;
        lb2 = (ident >> 16) & 0xFF;
        lb3 = (ident >> 8) & 0xFF;
        lb4 = ident & 0xFF;
        maskString = Long.toString(lb1) + "." + Long.toString(lb2) + "." +
                Long.toString(lb3) + "." + Long.toString(lb4);

        LogUtil.debug("Netmask:" + maskString);

        return maskString;
    }

    /**
     * Fills this instance's type lists and buckets from the reply's "data" array. Each element
     * yields a new instance that is appended to the matching lists.
     */
    public void setProNetWorkStatusList(JSONObject jsonObject) {
        try {
            // All collections are replaced at the start, so results from an earlier call are
            // discarded.
            netWorkMap = new HashMap<String, List<NewMoreFSNetworkStatusBean>>();
            workStatusWiredList = new ArrayList<NewMoreFSNetworkStatusBean>();
            workStatusWifiList = new ArrayList<>();

            wiredStaticList = new ArrayList<>();
            wiredDHCPList = new ArrayList<>();
            wifiStaticList = new ArrayList<>();
            wifiDHCPList = new ArrayList<>();
            // If "data" is missing or not an array, a JSONException is thrown and handled below.
            // If it is empty, every list stays empty but the map still gets its four keys.
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                NewMoreFSNetworkStatusBean newFSNetworkStatusBean = new
                        NewMoreFSNetworkStatusBean();
                // A non-object element makes this cast throw a ClassCastException, which is not
                // caught here and propagates to the caller.
                JSONObject networkObject = (JSONObject) jsonArray.get(i);
                // These three keys are required. If any is absent, the JSONException stops the
                // loop and skips the remaining entries.
                newFSNetworkStatusBean.setType(networkObject.getString("type"));
                newFSNetworkStatusBean.setName(networkObject.getString("name"));
                newFSNetworkStatusBean.setActive(networkObject.getInt
                        ("active"));
                // Each address key is optional. An absent key leaves that field at its default.
                if (networkObject.has("address_info")) {
                    JSONObject addressObject = networkObject.getJSONObject
                            ("address_info");
                    if (addressObject.has("proto")) {
                        newFSNetworkStatusBean.setProto(addressObject
                                .getString("proto"));
                    }
                    if (addressObject.has("ingore-auto-dns")) {
                        newFSNetworkStatusBean.setIngore_auto_dns
                                (addressObject.getInt("ingore-auto-dns"));
                    }
                    if (addressObject.has("ipaddress")) {
                        newFSNetworkStatusBean.setIpaddress(addressObject
                                .getString("ipaddress"));
                    }
                    if (addressObject.has("mask")) {
                        newFSNetworkStatusBean.setMask
                                (masktoString(addressObject.getInt("mask")));
                    }
                    if (addressObject.has("gateway")) {
                        newFSNetworkStatusBean.setGateway(addressObject
                                .getString("gateway"));
                    }
                    if (addressObject.has("dns")) {
                        newFSNetworkStatusBean.setDns(addressObject
                                .getString("dns"));
                    }
                    if (addressObject.has("dns2")) {
                        newFSNetworkStatusBean.setDns2(addressObject
                                .getString("dns2"));
                    }
                }
                // Entries whose type matches neither WIRED nor WIFI are not added to any list.
                if (newFSNetworkStatusBean.getType().equals(WIRED)) {
                    if (newFSNetworkStatusBean.getProto().equals(STATIC)) {
                        wiredStaticList.add(newFSNetworkStatusBean);
                    } else if (newFSNetworkStatusBean.getProto().equals(DHCP)) {
                        wiredDHCPList.add(newFSNetworkStatusBean);
                    }
                    // Wired entries are always added here, including ones whose proto is neither
                    // STATIC nor DHCP.
                    workStatusWiredList.add(newFSNetworkStatusBean);
                } else if (newFSNetworkStatusBean.getType().equals(WIFI)) {
                    if (newFSNetworkStatusBean.getProto().equals(STATIC)) {
                        wifiStaticList.add(newFSNetworkStatusBean);
                    } else if (newFSNetworkStatusBean.getProto().equals(DHCP)) {
                        wifiDHCPList.add(newFSNetworkStatusBean);
                    }
                    workStatusWifiList.add(newFSNetworkStatusBean);
                }
            }
            // The map is populated only after the loop completes. If the parse fails, it remains
            // an empty map.
            netWorkMap.put("wiredStatic", wiredStaticList);
            netWorkMap.put("wiredDHCP", wiredDHCPList);
            netWorkMap.put("wifiStatic", wifiStaticList);
            netWorkMap.put("wifiDHCP", wifiDHCPList);
            setNetWorkMap(netWorkMap);
            setWorkStatusWiredList(workStatusWiredList);
            setWorkStatusWifiList(workStatusWifiList);
        } catch (JSONException e) {
            // The error is printed and the method returns without rethrowing. The wired and wifi
            // lists keep whatever was added before the failure.
            e.printStackTrace();
        }
    }

}
