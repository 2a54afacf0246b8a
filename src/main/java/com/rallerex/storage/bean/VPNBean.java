/*
 * Holds VPN settings and traffic figures parsed from JSON, all as strings. Three static parsers
 * read different responses: analysisVpnStatus returns only a boolean from a top-level "enable"
 * key, analysisVpnInfo fills ten connection fields from "result", and analysisVPNPathFlowInfo
 * fills the line and traffic fields from "result". No single parser fills both groups, so a bean
 * from one parser leaves the other group null. Both bean-returning parsers give null on any JSON
 * failure.
 */
package com.rallerex.storage.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VPNBean {

    /**
     * VPN的登录密码
     */
    private String password;
    /**
     * VPN的登录账号
     */
    private String account_number;
    /**
     * VPN的IP
     */
    private String vpn_ip;
    /**
     * 线路
     */
    private String line;
    /**
     * 已用流量
     */
    private String used_traffic;
    /**
     * 剩余流量
     */
    private String surplus_flow;

    public String getAccount_number() {
        return account_number;
    }

    public String getPassword() {
        return password;
    }

    public String getVpn_ip() {
        return vpn_ip;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVpn_ip(String vpn_ip) {
        this.vpn_ip = vpn_ip;
    }

    public String getLine() {
        return line;
    }

    public String getUsed_traffic() {
        return used_traffic;
    }

    public String getSurplus_flow() {
        return surplus_flow;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setUsed_traffic(String used_traffic) {
        this.used_traffic = used_traffic;
    }

    public void setSurplus_flow(String surplus_flow) {
        this.surplus_flow = surplus_flow;
    }

    /**
     * These seven fields are filled only by analysisVpnInfo, together with the account, password
     * and vpn_ip fields declared above.
     */
    private String server_address;
    private String hub_name;
    private String network_segment;
    private String gateway;
    private String netmask;
    private String password_type;
    private String key;

    public String getServer_address() {
        return server_address;
    }

    public String getHub_name() {
        return hub_name;
    }

    public String getNetwork_segment() {
        return network_segment;
    }

    public String getGateway() {
        return gateway;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getPassword_type() {
        return password_type;
    }

    public String getKey() {
        return key;
    }

    public void setServer_address(String server_address) {
        this.server_address = server_address;
    }

    public void setHub_name(String hub_name) {
        this.hub_name = hub_name;
    }

    public void setNetwork_segment(String network_segment) {
        this.network_segment = network_segment;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setPassword_type(String password_type) {
        this.password_type = password_type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Reads "enable" at the top level, not inside "result". Only exactly 1 gives true. A value of
     * 0 or 2, a missing key or unparseable text all give false, because the exception is caught
     * and isVpnActive keeps its initial value.
     */
    public static boolean analysisVpnStatus(String response) {
        int status;
        boolean isVpnActive = false;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getInt("enable");
            if (status == 1) {
                isVpnActive = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isVpnActive;
    }

    public static VPNBean analysisVpnInfo(String response) {
        // Stays null unless all ten getString calls succeed, because the bean is created only
        // after the last read; one missing key such as hub_name yields null rather than a partly
        // filled bean.
        VPNBean vpnBean = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(response);
            JSONObject resultObject = jsonObject.getJSONObject("result");
            String password_type = resultObject.getString("password_type");
            String account_number = resultObject.getString("account_number");
            String password = resultObject.getString("password");
            String netmask = resultObject.getString("netmask");
            String gateway = resultObject.getString("gateway");
            String server_address = resultObject.getString("server_address");
            String network_segment = resultObject.getString("network_segment");
            String key = resultObject.getString("key");
            String vpn_ip = resultObject.getString("vpn_ip");
            String hub_name = resultObject.getString("hub_name");

            // line, used_traffic and surplus_flow are not set here and stay null.
            vpnBean = new VPNBean();

            vpnBean.setAccount_number(account_number);
            vpnBean.setPassword(password);
            vpnBean.setPassword_type(password_type);
            vpnBean.setNetmask(netmask);
            vpnBean.setGateway(gateway);
            vpnBean.setServer_address(server_address);
            vpnBean.setNetwork_segment(network_segment);
            vpnBean.setKey(key);
            vpnBean.setVpn_ip(vpn_ip);
            vpnBean.setHub_name(hub_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vpnBean;
    }

    public static VPNBean analysisVPNPathFlowInfo(String response) {
        // The same null-on-failure rule applies: all three keys must be present under "result"
        // before a bean is created.
        VPNBean vpnBean = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(response);
            JSONObject resultObject = jsonObject.getJSONObject("result");
            String line = resultObject.getString("line");
            String used_traffic = resultObject.getString("used_traffic");
            String surplus_flow = resultObject.getString("surplus_flow");

            // The ten connection fields stay null on this bean, so it carries traffic data only.
            vpnBean = new VPNBean();
            vpnBean.setLine(line);
            vpnBean.setUsed_traffic(used_traffic);
            vpnBean.setSurplus_flow(surplus_flow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vpnBean;
    }
}
