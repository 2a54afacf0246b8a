package com.rallerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

/**
 * The storage box's settings API of the other app version (util/ApiClient): sleep/wake, reboot and
 * shutdown plans, the VPN, the NFS / Time Machine / Transmission services, the network ports with
 * the hotspot, and the files in a device's backup folder. It keeps each setting and answers with
 * it, so what an action changed is what the next load shows. Box hands it the paths it serves,
 * after the login check.
 */
class BoxSettings {

    private static final int PARAMETER = 1, NON_EXISTENT = 19;

    private final Box box;
    private final File folder;
    /** Plan name -> status, time ("HH:mm" UTC, "" while unset). The wake time goes with the sleep plan's status. */
    private final Map<String, String[]> plans = new java.util.HashMap<>();
    private boolean vpn, nfs, timemachine, transmission;
    /**
     * Port name -> type ("ethernet"/"wifi"), state, proto ("0" static, "1" DHCP), the static address,
     * mask bits, gateway, dns, ssid, then the address, mask bits, gateway and dns its DHCP lease gives.
     */
    private final Map<String, String[]> ports = new java.util.LinkedHashMap<>();
    private boolean hotspot;
    private String hotspotPassword = "12345678";

    BoxSettings(Box box, File folder) {
        this.box = box;
        this.folder = folder;
        // the box comes with its sleep, wake and reboot times set, the plans off; no shutdown time
        String[][] times = {{"sleep_plan", "23:00"}, {"wake_plan", "07:00"}, {"reboot_plan", "04:00"}, {"shutdown_plan", ""}};
        for (String[] plan : times) {
            plans.put(plan[0], new String[]{"0", plan[1]});
        }
        ports.put("eth0", new String[]{"ethernet", "connected", "1", "", "0", "", "", "", "10.0.0.20", "24", "10.0.0.1", "10.0.0.1"});
        ports.put("wlan0", new String[]{"wifi", "disconnected", "1", "", "0", "", "", "", "", "0", "", ""});
    }

    boolean serves(String path) {
        return path.startsWith("/config/plan") || path.equals("/config/shutdown") || path.startsWith("/vpn/")
                || path.equals("/config/services") || path.startsWith("/config/network/v3/") || path.equals("/devices/files");
    }

    JsonObject answer(String path, Map<String, String> form, JsonObject reply) {
        switch (path) {
            case "/config/plan":
                if (form.containsKey("plan")) {
                    String[] plan = plans.get(form.get("plan"));
                    if (plan == null || !form.getOrDefault("hour", "").matches("\\d\\d") || !form.getOrDefault("minute", "").matches("\\d\\d")) {
                        return Box.error(reply, PARAMETER, "plan, hour and minute needed");
                    }
                    plan[1] = form.get("hour") + ":" + form.get("minute");
                    return Box.ok(reply);
                }
                JsonObject result = new JsonObject();
                result.addProperty("status", Integer.parseInt(plans.get("sleep_plan")[0]));
                result.addProperty("sleep_time", plans.get("sleep_plan")[1]);
                result.addProperty("wake_time", plans.get("wake_plan")[1]);
                result.addProperty("reboot_status", Integer.parseInt(plans.get("reboot_plan")[0]));
                result.addProperty("reboot_time", plans.get("reboot_plan")[1]);
                result.addProperty("shutdown_status", Integer.parseInt(plans.get("shutdown_plan")[0]));
                result.addProperty("shutdown_time", plans.get("shutdown_plan")[1]);
                reply.add("result", result);
                return Box.ok(reply);
            case "/config/plan/switch":
                String[] plan = plans.get(form.getOrDefault("plan", ""));
                if (plan == null || plan[1].isEmpty() && "1".equals(form.get("status"))) {
                    return Box.error(reply, PARAMETER, "no such plan, or its time is not set");
                }
                plan[0] = "1".equals(form.get("status")) ? "1" : "0";
                return Box.ok(reply);
            case "/config/shutdown":
                box.online = false;
                StandIn.say("box " + box.serial + " turned off");
                return Box.ok(reply);
            case "/vpn/line":
                JsonObject line = new JsonObject();
                line.addProperty("line", "free");
                line.addProperty("used_traffic", vpn ? "12MB" : "0MB");
                line.addProperty("surplus_flow", vpn ? "1012MB" : "1024MB");
                reply.add("result", line);
                return Box.ok(reply);
            case "/vpn/info":
                JsonObject info = new JsonObject();
                info.addProperty("password_type", "psk");
                info.addProperty("account_number", "vpn-" + box.serial);
                info.addProperty("password", "vpn-" + box.serial.substring(box.serial.length() - 4));
                info.addProperty("netmask", "255.255.255.0");
                info.addProperty("gateway", "10.8.0.1");
                info.addProperty("server_address", "vpn.rallerex.example");
                info.addProperty("network_segment", "10.8.0.0");
                info.addProperty("key", "rallerex");
                info.addProperty("vpn_ip", "10.8.0.2");
                info.addProperty("hub_name", "hub-" + box.serial);
                reply.add("result", info);
                return Box.ok(reply);
            case "/vpn/status":
                reply.addProperty("enable", vpn ? 1 : 0);
                return Box.ok(reply);
            case "/vpn/enable":
                vpn = "1".equals(form.get("enable"));
                return Box.ok(reply);
            case "/vpn/users":
                // the router's VPN settings for the app's users, under code 3 as VPNStatusActivity reads them
                JsonObject user = new JsonObject();
                user.addProperty("address_the_router", "vpn.rallerex.example");
                user.addProperty("vpn_type", "L2TP/IPSec PSK");
                user.addProperty("password", "vpn-" + box.serial.substring(box.serial.length() - 4));
                user.addProperty("shared_secret", "rallerex");
                user.addProperty("account_number", "vpn-" + box.serial);
                user.addProperty("DNS", "10.8.0.1");
                user.addProperty("subnet_mask", "255.255.255.0");
                user.addProperty("vpn_ip", "10.8.0.2");
                JsonArray users = new JsonArray();
                users.add(user);
                reply.add("result", users);
                return Box.error(reply, 3, "vpn users");
            case "/config/services":
                if (form.containsKey("service")) {
                    boolean on = "1".equals(form.get("enable"));
                    switch (form.get("service")) {
                        case "nfs": nfs = on; break;
                        case "timemachine": timemachine = on; break;
                        case "transmission": transmission = on; break;
                        default: return Box.error(reply, PARAMETER, "no such service");
                    }
                    return Box.ok(reply);
                }
                JsonObject services = new JsonObject();
                services.addProperty("enable_status", nfs);
                services.addProperty("status", timemachine);
                reply.add("result", services);
                reply.addProperty("device_status", transmission ? 2 : 0);
                reply.addProperty("err", 0);
                return Box.ok(reply);
            case "/config/network/v3/status":
                reply.add("data", ports(true, false));
                reply.add("ap", hotspot());
                return Box.ok(reply);
            case "/config/network/v3/ports":
                reply.add("data", ports(false, "address_info".equals(form.get("layout"))));
                reply.add("ap", hotspot());
                return Box.ok(reply);
            case "/config/network/v3/port":
                return setPort(form, reply);
            case "/config/network/v3/hotspot":
                if (form.containsKey("enable")) {
                    String password = form.getOrDefault("password", "");
                    if (!password.isEmpty() && password.length() < 8) {
                        return Box.error(reply, PARAMETER, "a hotspot password has 8 characters or more");
                    }
                    hotspot = "1".equals(form.get("enable"));
                    hotspotPassword = password.isEmpty() ? hotspotPassword : password;
                    return Box.ok(reply);
                }
                reply.add("result", hotspot());
                return Box.ok(reply);
            case "/devices/files":
                return files(form, reply);
            default:
                return Box.error(reply, PARAMETER, "unknown path " + path);
        }
    }

    private JsonObject hotspot() {
        JsonObject ap = new JsonObject();
        ap.addProperty("enable", hotspot ? 1 : 0);
        ap.addProperty("ssid", "BAKPAL" + box.serial.substring(box.serial.length() - 4));
        ap.addProperty("password", hotspotPassword);
        return ap;
    }

    /**
     * interfaces: the 802-* types with active flags, each port's settings in use first, then its
     * other ones (static, or its DHCP lease) where it has them; else ports, flat or with address_info.
     */
    private JsonArray ports(boolean interfaces, boolean nested) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> e : ports.entrySet()) {
            String[] p = e.getValue();
            int inUse = p[2].equals("0") ? 3 : 8;
            int other = inUse == 3 ? 8 : 3;
            for (int set : interfaces && !p[other].isEmpty() ? new int[]{inUse, other} : new int[]{inUse}) {
                JsonObject address = new JsonObject();
                address.addProperty("proto", set == 3 ? "0" : "1");
                address.addProperty(interfaces || nested ? "ipaddress" : "address", p[set]);
                int bits = Integer.parseInt(p[set + 1]);
                // interfaces give the mask's length; ports the mask as an int, first byte lowest
                address.addProperty("mask", interfaces ? bits : Integer.reverseBytes((int) (0xFFFFFFFF00000000L >>> bits)));
                address.addProperty("gateway", p[set + 2].isEmpty() ? "--" : p[set + 2]);
                if (interfaces || nested) {
                    address.addProperty("dns", p[set + 3]);
                } else {
                    JsonArray dns = new JsonArray();
                    if (!p[set + 3].isEmpty()) {
                        dns.add(p[set + 3]);
                    }
                    address.add("dns", dns);
                }
                JsonObject port = interfaces || nested ? new JsonObject() : address;
                if (interfaces) {
                    port.addProperty("type", p[0].equals("wifi") ? "802-11-wireless" : "802-3-ethernet");
                    port.addProperty("active", p[1].equals("connected") ? 1 : 0);
                } else {
                    port.addProperty("type", p[0]);
                    port.addProperty("device", e.getKey());
                    port.addProperty("state", p[1]);
                    port.addProperty("ssid", p[7]);
                }
                port.addProperty("name", e.getKey());
                if (interfaces || nested) {
                    port.add("address_info", address);
                }
                list.add(port);
            }
        }
        return list;
    }

    /** proto "1" takes the address the port's DHCP lease gives; "0" takes ipaddress ("a.b.c.d" or "a.b.c.d/bits") with its mask. */
    private JsonObject setPort(Map<String, String> form, JsonObject reply) {
        String[] port = ports.get(form.getOrDefault("name", ""));
        if (port == null) {
            return Box.error(reply, NON_EXISTENT, "no such port " + form.get("name"));
        }
        String proto = form.getOrDefault("proto", "");
        if (proto.equals("0")) {
            String[] address = form.getOrDefault("ipaddress", "").split("/");
            String bits = address.length > 1 ? address[1] : String.valueOf(maskBits(form.getOrDefault("netmask", "")));
            if (!address[0].matches("\\d+\\.\\d+\\.\\d+\\.\\d+") || bits.equals("0")) {
                return Box.error(reply, PARAMETER, "a static address needs ipaddress and its mask");
            }
            port[3] = address[0];
            port[4] = bits;
            port[5] = form.getOrDefault("gateway", "0.0.0.0").equals("0.0.0.0") ? "" : form.get("gateway");
            port[6] = form.getOrDefault("dns", "0.0.0.0").equals("0.0.0.0") ? "" : form.get("dns");
        } else if (!proto.equals("1")) {
            return Box.error(reply, PARAMETER, "proto is 0 (static) or 1 (DHCP)");
        }
        port[2] = proto;
        StandIn.say("box port " + form.get("name") + ": " + (proto.equals("0") ? port[3] + "/" + port[4] : "DHCP"));
        return Box.ok(reply);
    }

    private static int maskBits(String mask) {
        int bits = 0;
        for (String part : mask.split("\\.")) {
            bits += part.matches("\\d+") ? Integer.bitCount(Integer.parseInt(part) & 0xFF) : 0;
        }
        return bits;
    }

    /** The device's backup folder under path: its file_info and the names in it. */
    private JsonObject files(Map<String, String> form, JsonObject reply) {
        JsonObject device = box.device(form.getOrDefault("uuid", ""));
        if (device == null) {
            return Box.error(reply, NON_EXISTENT, "no such device");
        }
        String path = "/" + device.get("folder_name").getAsString() + form.getOrDefault("path", "/");
        JsonObject info = box.files.folderInfo(path);
        if (info == null) {
            return Box.error(reply, NON_EXISTENT, "no folder " + path);
        }
        reply.add("folder", info);
        File dir = new File(folder, path);
        JsonArray list = new JsonArray();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                list.add(name);
            }
        }
        reply.add("list", list);
        return Box.ok(reply);
    }
}
