/*
 * Turns a JSON status reply with a "data" array of connection entries into connection objects of
 * this same class and sorts them into groups. One instance acts as the container:
 * setProNetWorkStatusList fills its lists and its map, and the getters read them back after that
 * call. Each entry becomes a separate instance that holds only its own name, type, proto,
 * addresses and flags, and its list fields stay null. Entries are grouped by type, against the
 * WIRED and WIFI values, and by proto, against the STATIC and DHCP values. The mask is turned from
 * a prefix length into dotted form.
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

public class NewFSNetworkStatusBean {

    public static String ETHERNET_TYPE = "ethernet";
    public static String WIFI_TYPE = "wifi";
    /**
     * The proto string read from address_info is compared with these exact values, so "0" counts
     * as static and "1" as DHCP. Any other value, including the default empty string, matches
     * neither.
     */
    public static String STATIC = "0";
    public static String DHCP = "1";
    /**
     * Each entry's type is matched exactly against WIRED and WIFI. Both are static but not final,
     * and setWIRED and setWIFI write them through an instance, so a change affects classification
     * in every instance and every later parse.
     */
    public static String WIRED = "802-3-ethernet";
    public static String WIFI = "802-11-wireless";
    private String TAG = "NewFSNetworkStatusBean_xx:";

    /**
     * The string fields start as empty strings, so the equals calls on type and proto during
     * classification never hit null when the JSON leaves a field out.
     */
    private String name = "";
    private String type = "";
    private String proto = "";
    private String ipaddress = "";
    private String mask = "";
    private String gateway = "";
    private String dns = "";
    private String dns2 = "";
    /**
     * Copied as read from the JSON. active is required for every entry; ingore_auto_dns stays 0
     * when the key is absent.
     */
    private int active;
    private int ingore_auto_dns;

    /**
     * Filled only on the container instance. It maps the keys "wiredStatic", "wiredDHCP",
     * "wifiStatic" and "wifiDHCP" to the four bucket lists declared below.
     */
    private Map<String, List<NewFSNetworkStatusBean>> netWorkMap;
    private List<NewFSNetworkStatusBean> workStatusWiredList;
    private List<NewFSNetworkStatusBean> workStatusWifiList;

    /**
     * The four buckets by type and proto. An entry lands in at most one of them, and only if its
     * proto is exactly STATIC or DHCP.
     */
    private List<NewFSNetworkStatusBean> wiredStaticList;
    private List<NewFSNetworkStatusBean> wiredDHCPList;
    private List<NewFSNetworkStatusBean> wifiStaticList;
    private List<NewFSNetworkStatusBean> wifiDHCPList;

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

    public Map<String, List<NewFSNetworkStatusBean>> getNetWorkMap() {
        return netWorkMap;
    }

    public String getProto() {
        return proto;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the shared static value, not a per-instance field.
     */
    public String getWIFI() {
        return WIFI;
    }

    public String getWIRED() {
        return WIRED;
    }

    public List<NewFSNetworkStatusBean> getWorkStatusWifiList() {
        return workStatusWifiList;
    }

    public List<NewFSNetworkStatusBean> getWorkStatusWiredList() {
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

    public void setNetWorkMap(Map<String, List<NewFSNetworkStatusBean>> netWorkMap) {
        this.netWorkMap = netWorkMap;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes the static field, so the new value replaces the wireless type string for all
     * instances.
     */
    public void setWIFI(String WIFI) {
        this.WIFI = WIFI;
    }

    public void setWIRED(String WIRED) {
        this.WIRED = WIRED;
    }

    public void setWorkStatusWifiList(List<NewFSNetworkStatusBean>
                                              workStatusWifiList) {
        this.workStatusWifiList = workStatusWifiList;
    }

    public void setWorkStatusWiredList(List<NewFSNetworkStatusBean>
                                               workStatusWiredList) {
        this.workStatusWiredList = workStatusWiredList;
    }

    private String masktoString(int mask) {
        // Shift as long so that a prefix length of 0 gives 0.0.0.0
        long ident = 0xFFFFFFFF;
        // The int literal 0xFFFFFFFF is -1 and widens to a long of all ones, so the AND keeps the
        // shifted mask. For mask 24 the shift by 8 gives 0xFFFFFFFF00, whose low 32 bits are
        // 255.255.255.0.
        ident = ident & ((0xFFFFFFFFL) << (32 - mask));
        String maskString;
        long lb1, lb2, lb3, lb4;
        // Each shift moves one octet into the low byte, and & 0xFF drops the higher bits. For mask
        // 20 the value is 0xFFFFFFFF000, and the third octet comes out as 0xF0 = 240, giving
        // 255.255.240.0.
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
     * Rebuilds this instance's groups from the reply. It creates one new instance per array
     * element, copies fields into it, then appends it to a type list and possibly a type-and-proto
     * bucket.
     */
    public void setProNetWorkStatusList(JSONObject jsonObject) {
        try {
            // Fresh collections on each call, so calling again replaces the earlier result instead
            // of appending to it.
            netWorkMap = new HashMap<String, List<NewFSNetworkStatusBean>>();
            workStatusWiredList = new ArrayList<NewFSNetworkStatusBean>();
            workStatusWifiList = new ArrayList<>();

            wiredStaticList = new ArrayList<>();
            wiredDHCPList = new ArrayList<>();
            wifiStaticList = new ArrayList<>();
            wifiDHCPList = new ArrayList<>();
            // A missing or non-array "data" throws a JSONException, which lands in the catch
            // below. An empty array leaves every list empty, and the map still gets its four keys.
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                NewFSNetworkStatusBean newFSNetworkStatusBean = new
                        NewFSNetworkStatusBean();
                // An element that is not a JSON object fails this cast with a ClassCastException.
                // That is not a JSONException, so it leaves the method uncaught.
                JSONObject networkObject = (JSONObject) jsonArray.get(i);
                // type, name and active are required. A missing one throws a JSONException and
                // ends the whole parse.
                newFSNetworkStatusBean.setType(networkObject.getString("type"));
                newFSNetworkStatusBean.setName(networkObject.getString("name"));
                newFSNetworkStatusBean.setActive(networkObject.getInt
                        ("active"));
                // Without address_info the entry keeps empty proto and address strings, so it can
                // only reach the type lists.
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
                // An entry whose type is neither WIRED nor WIFI is built but added nowhere, so it
                // is dropped.
                if (newFSNetworkStatusBean.getType().equals(WIRED)) {
                    if (newFSNetworkStatusBean.getProto().equals(STATIC)) {
                        wiredStaticList.add(newFSNetworkStatusBean);
                    } else if (newFSNetworkStatusBean.getProto().equals(DHCP)) {
                        wiredDHCPList.add(newFSNetworkStatusBean);
                    }
                    // Every wired entry is added here whatever its proto, so this list is the
                    // union of the two wired buckets plus entries with other protos.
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
            // The map is filled only after the loop ends, so a parse that fails partway leaves it
            // as an empty map.
            netWorkMap.put("wiredStatic", wiredStaticList);
            netWorkMap.put("wiredDHCP", wiredDHCPList);
            netWorkMap.put("wifiStatic", wifiStaticList);
            netWorkMap.put("wifiDHCP", wifiDHCPList);
            setNetWorkMap(netWorkMap);
            setWorkStatusWiredList(workStatusWiredList);
            setWorkStatusWifiList(workStatusWifiList);
        } catch (JSONException e) {
            // On failure the method prints the stack trace and returns normally. The type lists
            // keep the entries added before the error, and the map stays empty.
            e.printStackTrace();
        }
    }

}
