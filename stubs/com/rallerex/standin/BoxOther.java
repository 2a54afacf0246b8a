package com.rallerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The box's answers to the requests that only the other app version's screens make (util/ApiClient
 * and the login/binding/Wi-Fi/sync screens that came from it), from the box's own state: its local
 * (LAN/SMB) password and the phones logged in with it. Box.answer hands every path here first; a
 * null reply means "not one of these".
 */
class BoxOther {
    private final Box box;
    /** The box's local and SMB password; null until one is set. */
    private String localPassword;
    /** Client ids that logged in with the local password and may fetch their key. */
    private final Set<String> localClients = new HashSet<>();
    /** The file system the disk was last formatted with. */
    private String fileSystem = "ext4";
    /** The remote-access account the box was given. */
    private String remoteAccount;

    BoxOther(Box box) {
        this.box = box;
    }

    /** The phone as /devices lists it (as Box's grant adds it), added on its first local login. */
    private JsonObject device(String clientId, String name) {
        JsonObject device = box.devices.get(clientId);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("id", box.devices.size() + 1);
            device.addProperty("uuid", clientId);
            device.addProperty("serial_number", clientId);
            device.addProperty("folder_name", name);
            device.addProperty("total_capacity", 0);
            device.addProperty("used_capacity", 0);
            device.addProperty("status", 1);
            device.addProperty("state", "ready");
            device.addProperty("device_name", name);
            device.addProperty("device_type", 3);
            box.devices.put(clientId, device);
        }
        device.addProperty("last_connect_time", System.currentTimeMillis() / 1000);
        return device;
    }

    /** Socket methods: the disks (disk_info); a format's file system is noted, Box formats. */
    JsonObject command(String method, JsonObject param) {
        if (method.equals("format_hdd") && param.has("fstype")) {
            fileSystem = param.get("fstype").getAsString();
            return null;
        }
        return method.equals("disk_info") ? Box.ok(disks()) : null;
    }

    /** The box's disk and, once formatted, its one partition, as disk_info and partition_info. */
    private JsonObject disks() {
        JsonObject reply = new JsonObject();
        JsonArray diskList = new JsonArray();
        JsonArray partitionList = new JsonArray();
        if (!box.hddSerial.isEmpty()) {
            JsonObject disk = new JsonObject();
            disk.addProperty("serial_number", box.hddSerial);
            disk.addProperty("model_number", "RX-HDD4T");
            disk.addProperty("dev_node", "/dev/sda");
            disk.addProperty("is_partition", box.formatted ? 1 : 0);
            disk.addProperty("disk_size", "3.6T");
            diskList.add(disk);
            if (box.formatted) {
                JsonObject partition = disk.deepCopy();
                partition.addProperty("dev_node", "/dev/sda1");
                partition.addProperty("fstype", fileSystem);
                partition.addProperty("is_partition", 1);
                partitionList.add(partition);
            }
        }
        reply.add("disk_info", diskList);
        reply.add("partition_info", partitionList);
        return reply;
    }

    /** Sets the box's local and SMB password (4 characters or more). */
    private JsonObject localPassword(String password, JsonObject reply) {
        if (password.length() < 4) {
            return Box.error(reply, Box.PARAMETER, "the local password needs 4 characters");
        }
        localPassword = password;
        StandIn.say("box local password changed");
        return Box.ok(reply);
    }

    /** client: the phone whose access token came with the request, or null. */
    JsonObject answer(String path, Map<String, String> form, String client) {
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/disk/list":
                return Box.ok(disks());
            case "/disk/scan":
                StandIn.say("box looked for its disks: " + (box.hddSerial.isEmpty() ? "none" : box.hddSerial));
                return Box.ok(reply);
            case "/disk/init_status":
                reply.addProperty("status", box.job != null ? "Running" : box.initialised ? "Finish" : "Idle");
                return Box.ok(reply);
            case "/auth/local_login":
                if (box.account == null || localPassword == null) {
                    return Box.error(reply, Box.NON_EXISTENT, "box not bound or no local password set");
                }
                if (!box.account.equals(form.get("phone")) || !localPassword.equals(form.get("password"))) {
                    return Box.error(reply, Box.INVALID, "wrong phone or local password");
                }
                String clientId = form.get("client_id");
                localClients.add(clientId);
                reply.addProperty("device_id", device(clientId, form.getOrDefault("client_type", clientId)).get("id").getAsString());
                return Box.ok(reply);
            case "/auth/key":
                if (!localClients.remove(form.get("client_id"))) {
                    return Box.error(reply, Box.PARAMETER, "log in locally first");
                }
                String token = StandIn.randomText(32);
                box.tokens.put(token, form.get("client_id"));
                reply.addProperty("key", token);
                return Box.ok(reply);
            case "/auth/bind_account":
                // the phone that bound the box, proven by the login server's signature of its session key
                if (!form.getOrDefault("account", "").equals(box.account)
                        || !box.signed(form.getOrDefault("session_key", ""), form.getOrDefault("session_key_sig", ""))) {
                    return Box.error(reply, Box.INVALID, "not the bound account's signed session");
                }
                return localPassword(form.getOrDefault("password", ""), reply);
            default:
                break;
        }
        if (client == null) {
            return null;
        }
        switch (path) {
            case "/auth/local_password":
                return localPassword(form.getOrDefault("password", ""), reply);
            case "/auth/remote_account":
                remoteAccount = form.get("remote_account");
                StandIn.say("box remote account set to " + remoteAccount);
                return Box.ok(reply);
            case "/config/network/ap_mode":
                box.online = false;
                StandIn.say("box left the Wi-Fi and opened its own hotspot");
                return Box.ok(reply);
            default:
                return null;
        }
    }
}
