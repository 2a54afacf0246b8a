/*
 * Holds a VPN client configuration as strings: router address, type, account, password, shared
 * secret, DNS, subnet mask and IP. analysisVPNStatusInfo fills it from a response by reading eight
 * keys from a nested "result" object. Otherwise the fields are filled one at a time through the
 * setters after the no-argument constructor.
 */
package com.rallerex.storage.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VPNStatusBean {

    /**
     * 路由器VPN地址
     */
    private String address_the_router;
    /**
     * VPN的方式
     */
    private String vpn_type;
    /**
     * VPN的登录密码
     */
    private String password;
    /**
     * 共享密钥
     */
    private String shared_secret;
    /**
     * VPN的登录账号
     */
    private String account_number;
    /**
     * 本地DNS
     */
    private String DNS;
    /**
     * 本地子网掩码
     */
    private String subnet_mask;
    /**
     * VPN的IP
     */
    private String vpn_ip;

    public VPNStatusBean() {
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getAddress_the_router() {
        return address_the_router;
    }

    public String getDNS() {
        return DNS;
    }

    public String getPassword() {
        return password;
    }

    public String getShared_secret() {
        return shared_secret;
    }

    public String getSubnet_mask() {
        return subnet_mask;
    }

    public String getVpn_ip() {
        return vpn_ip;
    }

    public String getVpn_type() {
        return vpn_type;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public void setAddress_the_router(String address_the_router) {
        this.address_the_router = address_the_router;
    }

    public void setDNS(String DNS) {
        this.DNS = DNS;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setShared_secret(String shared_secret) {
        this.shared_secret = shared_secret;
    }

    public void setSubnet_mask(String subnet_mask) {
        this.subnet_mask = subnet_mask;
    }

    public void setVpn_ip(String vpn_ip) {
        this.vpn_ip = vpn_ip;
    }

    public void setVpn_type(String vpn_type) {
        this.vpn_type = vpn_type;
    }


    /**
     * 解析 result 中的 VPN 状态信息，失败时返回 null
     */
    public static VPNStatusBean analysisVPNStatusInfo(String result) {
        // Remains null unless all eight getString calls succeed, because the bean is created only
        // after the last read.
        VPNStatusBean vpnStatusBean = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(result);
            // A missing or non-object result throws here. The top-level error_code never decides
            // the outcome; only the presence of result and its keys does.
            JSONObject resultObject = jsonObject.getJSONObject("result");
            String address_the_router = resultObject.getString("address_the_router");
            String vpn_type = resultObject.getString("vpn_type");
            String password = resultObject.getString("password");
            String shared_secret = resultObject.getString("shared_secret");
            String account_number = resultObject.getString("account_number");
            // Keys are case-sensitive: "DNS" must be uppercase in the response, while the other
            // keys are lowercase with underscores.
            String DNS = resultObject.getString("DNS");
            String subnet_mask = resultObject.getString("subnet_mask");
            String vpn_ip = resultObject.getString("vpn_ip");

            vpnStatusBean = new VPNStatusBean();
            // All values were read before this point, so the bean is either fully filled or never
            // created, whatever the setter order.
            vpnStatusBean.setAddress_the_router(address_the_router);
            vpnStatusBean.setVpn_type(vpn_type);
            vpnStatusBean.setPassword(password);
            vpnStatusBean.setShared_secret(shared_secret);
            vpnStatusBean.setAccount_number(account_number);
            vpnStatusBean.setDNS(DNS);
            vpnStatusBean.setSubnet_mask(subnet_mask);
            vpnStatusBean.setVpn_ip(vpn_ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vpnStatusBean;
    }
}
