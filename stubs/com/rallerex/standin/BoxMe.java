package com.rallerex.standin;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the box tells about itself beside the file listings: the feed (each file added, as the file
 * store's record of changes has it, is an event; the events of one device, kind and day make a
 * group), the capacity, today's backups, and its system events (one for each system backup it made).
 * And its own settings and devices: remote access, PC access (SMB), the
 * network it is on (wired, the Wi-Fi joined through conf_wifi or sta_mode, or its own hotspot after a network
 * reset) and the Wi-Fi it keeps while on its cable, the two resets (the box restarts and is away for a moment),
 * each device's auto-backup flags and its backup (sync), and the iPhone on its USB cable with the system backups kept on the box and the restore
 * of one onto that iPhone (one step a poll of connected_devices).
 */
class BoxMe {

    private final Box box;
    private final String advertisedIp;
    /** The box's disk, for its size and free space. */
    private final File disk;
    boolean allowedRemote = true;
    boolean smbEnabled;
    private String smbPassword = "";
    /** eth0.2 (wired), apcli0 (a Wi-Fi the box joined) or br-lan (its own hotspot). */
    private String device = "eth0.2";
    private String ssid = "";
    private String bssid = "";
    private String proto = "dhcp";
    private String ip;
    private String netmask = "255.255.255.0";
    private String gateway;
    private String dns;
    /** The Wi-Fi kept for the wireless link while the box stays on its cable (configWiFiSta): ssid, key, proto, addresses. */
    private final Map<String, String> wirelessLink = new LinkedHashMap<>();
    /** Restarting after a reset: no HTTP, no discovery. */
    private volatile boolean away;
    /** The iPhone on the box's USB cable, also listed in /devices (type 0). */
    private final JsonObject iphone = new JsonObject();
    private final List<JsonObject> backups = new ArrayList<>();
    /** The backup being restored onto the iPhone, its progress, and how the last restore ended. */
    private JsonObject restoring;
    private int progress;
    private int outcome;
    private String outcomeMessage = "ok";
    /** Devices in a sync that a poll has shown; the next poll ends it. */
    private final List<String> syncShown = new ArrayList<>();
    /** System events by id from 1, each issued once and never changed. */
    private final List<JsonObject> events = new ArrayList<>();

    BoxMe(Box box, StandIn standIn) {
        this.box = box;
        this.advertisedIp = standIn.advertisedIp;
        this.disk = standIn.folder;
        dhcp();
        String udid = StandIn.hex(StandIn.md5("iphone-" + box.serial)) + "0000abcd";
        iphone.addProperty("uuid", udid.substring(0, 8) + "-" + udid.substring(8, 12) + "-" + udid.substring(12, 16)
                + "-" + udid.substring(16, 20) + "-" + udid.substring(20, 32));
        iphone.addProperty("serial_number", udid);
        iphone.addProperty("device_name", "iPhone");
        iphone.addProperty("device_type", 0);
        iphone.addProperty("folder_name", "iPhone");
        iphone.addProperty("total_capacity", 64_000_000_000L);
        iphone.addProperty("used_capacity", 21_500_000_000L);
        iphone.addProperty("osversion", "13.3");
        long now = System.currentTimeMillis() / 1000;
        iphone.addProperty("last_connect_time", now);
        plugIn();
        // what the box backed up before: this iPhone yesterday, and an older iPhone with an encrypted backup
        backups.add(backup(udid, "iPhone", "13.3", 2_000_000, now - 86400, false));
        backups.add(backup(StandIn.hex(StandIn.md5("old-" + box.serial)) + "00001234", "iPhone 6", "12.4", 900_000,
                now - 90 * 86400, true));
    }

    /** The iPhone is (again) one of the box's devices, auto-backup off. */
    private void plugIn() {
        iphone.addProperty("id", box.devices.size() + 1);
        iphone.addProperty("status", 0);
        iphone.addProperty("state", "ready");
        box.devices.put(iphone.get("uuid").getAsString(), iphone);
    }

    /** size in kB, time in seconds, as the app reads them. */
    private static JsonObject backup(String udid, String name, String os, long size, long time, boolean encrypted) {
        JsonObject b = new JsonObject();
        b.addProperty("udid", udid);
        b.addProperty("uuid", udid.substring(0, 32));
        b.addProperty("type", "iphone");
        b.addProperty("name", name);
        b.addProperty("osversion", os);
        b.addProperty("size", size);
        b.addProperty("time", time);
        b.addProperty("encrypted", encrypted);
        b.addProperty("state", 0);
        return b;
    }

    private void dhcp() {
        ip = advertisedIp;
        gateway = advertisedIp.substring(0, advertisedIp.lastIndexOf('.')) + ".1";
        dns = gateway;
        netmask = "255.255.255.0";
    }

    boolean away() {
        return away;
    }

    /** conf_wifi or sta_mode joined this network. */
    void joinedWifi(String ssid, String bssid) {
        device = "apcli0";
        this.ssid = ssid;
        this.bssid = bssid;
    }

    /** configWiFiSta: the Wi-Fi is kept, not joined; the status names it, with no bssid, while the box is on its cable. */
    void keepWifi(Map<String, String> settings) {
        wirelessLink.clear();
        wirelessLink.putAll(settings);
        ssid = settings.get("ssid");
        StandIn.say("box " + box.serial + ": Wi-Fi " + ssid + " kept for its wireless link");
    }

    /** Bytes of the system backups, for the capacity answer. */
    long backupBytes() {
        long sum = 0;
        for (JsonObject b : backups) {
            sum += b.get("size").getAsLong() * 1000;
        }
        return sum;
    }

    /** The reply for a path this part serves, or null. client: the phone that asks. */
    JsonObject answer(String path, Map<String, String> form, String client) {
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/files/capacity":
                long used = 0;
                int count = 0;
                for (BoxFiles.Entry e : box.files.live()) {
                    if (!e.folder) {
                        used += e.size;
                        count++;
                    }
                }
                reply.addProperty("file_capacity", used);
                reply.addProperty("file_number", count);
                reply.addProperty("user_capacity", disk.getTotalSpace());
                reply.addProperty("available_capacity", disk.getUsableSpace());
                reply.addProperty("backup_size", backupBytes());
                return Box.ok(reply);
            case "/files/backup_info":
                long from = Long.parseLong(form.getOrDefault("start_time", "0"));
                long to = Long.parseLong(form.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE)));
                int backedUp = 0;
                for (BoxFiles.Change c : box.files.changes()) {
                    if (c.action.equals("add") && !c.device.isEmpty() && c.time >= from && c.time <= to
                            && !box.files.byId(c.fileId).folder) {
                        backedUp++;
                    }
                }
                JsonObject backupInfo = new JsonObject();
                backupInfo.addProperty("file_count", String.valueOf(backedUp));
                reply.add("backup_info", backupInfo);
                return Box.ok(reply);
            case "/event/event_info":
                for (JsonObject b : backups) {
                    if (!b.has("event_id")) {
                        b.addProperty("event_id", events.size() + 1);
                        JsonObject event = new JsonObject();
                        event.addProperty("device_id", deviceId(b.get("udid").getAsString()));
                        event.addProperty("event_type", 2);
                        event.addProperty("event_time", b.get("time").getAsLong());
                        JsonObject message = new JsonObject();
                        message.addProperty("name", b.get("name").getAsString());
                        message.addProperty("osversion", b.get("osversion").getAsString());
                        event.addProperty("event_message", message.toString());
                        events.add(event);
                    }
                }
                long offset = Long.parseLong(form.getOrDefault("offset", "0"));
                int max = Integer.parseInt(form.getOrDefault("count", "100"));
                JsonObject page = new JsonObject();
                for (int i = (int) Math.max(offset, 0); i < events.size() && page.size() < max; i++) {
                    page.add(String.valueOf(i + 1), events.get(i));
                }
                reply.add("event_info_list", page);
                return Box.ok(reply);
            case "/config/remote":
                if (!form.containsKey("allowed_remote")) {
                    return Box.error(reply, Box.PARAMETER, "allowed_remote needed");
                }
                allowedRemote = "1".equals(form.get("allowed_remote"));
                return Box.ok(reply);
            case "/config/smb":
                boolean enable = "1".equals(form.get("enable"));
                if (enable && form.getOrDefault("password", "").isEmpty()) {
                    return Box.error(reply, Box.INVALID, "PC access needs a password");
                }
                smbEnabled = enable;
                smbPassword = enable ? form.get("password") : "";
                StandIn.say("PC access " + (enable ? "on, password " + smbPassword : "off"));
                return Box.ok(reply);
            case "/config/network/v2/status":
                JsonObject info = new JsonObject();
                info.addProperty("wired_connected", device.equals("eth0.2"));
                info.addProperty("device", device);
                info.addProperty("proto", proto);
                info.addProperty("ipaddress", ip);
                info.addProperty("netmask", netmask);
                info.addProperty("gateway", gateway);
                info.addProperty("dns", dns);
                info.addProperty("ssid", ssid);
                info.addProperty("bssid", bssid.isEmpty() ? "00:00:00:00:00:00" : bssid);
                reply.add("info", info);
                return Box.ok(reply);
            case "/config/network/v2/configIPAddress":
                return configIp(reply, form);
            case "/config/reset":
                box.files.wipe();
                backups.clear();
                restoring = null;
                box.devices.clear();
                box.tokens.clear();
                plugIn();
                allowedRemote = true;
                smbEnabled = false;
                smbPassword = "";
                StandIn.say("box " + box.serial + ": factory reset, its data cleared");
                restart();
                return Box.ok(reply);
            case "/config/network/reset":
                device = "br-lan";
                wirelessLink.clear();
                ssid = "";
                bssid = "";
                proto = "dhcp";
                dhcp();
                StandIn.say("box " + box.serial + ": network reset to its hotspot");
                restart();
                return Box.ok(reply);
            case "/devices/add_v2":
                JsonObject d = box.devices.get(form.getOrDefault("uuid", ""));
                if (d == null) {
                    return Box.error(reply, Box.NON_EXISTENT, "no such device");
                }
                int status = Integer.parseInt(form.getOrDefault("status", "-1"));
                if (status < 0 || status > 3) {
                    return Box.error(reply, Box.PARAMETER, "status is 0 to 3");
                }
                d.addProperty("status", status);
                return Box.ok(reply);
            case "/devices/backup_infos":
                JsonArray list = new JsonArray();
                backups.forEach(list::add);
                reply.add("backups", list);
                return Box.ok(reply);
            case "/devices/restore":
                return startRestore(reply, form.getOrDefault("src_udid", ""), form.getOrDefault("dst_udid", ""));
            case "/devices/sync":
                JsonObject syncing = box.devices.get(form.getOrDefault("uuid", ""));
                if (syncing == null) {
                    return Box.error(reply, Box.NON_EXISTENT, "no such device");
                }
                // the stand-in holds no items of a device to take, so none are left
                syncing.addProperty("state", "sync");
                syncing.addProperty("files", 0);
                syncShown.remove(form.get("uuid"));
                return Box.ok(reply);
            case "/devices/connected_devices":
                step();
                JsonObject entry = new JsonObject();
                entry.addProperty("uuid", iphone.get("uuid").getAsString());
                entry.addProperty("serial", iphone.get("serial_number").getAsString());
                entry.addProperty("name", iphone.get("device_name").getAsString());
                entry.addProperty("type", "iphone");
                entry.addProperty("state", iphone.get("state").getAsString());
                entry.addProperty("progress", progress);
                entry.addProperty("osversion", iphone.get("osversion").getAsString());
                JsonArray connected = new JsonArray();
                connected.add(entry);
                reply.add("list", connected);
                Box.error(reply, outcome, outcomeMessage);
                return reply;
            default:
                return null;
        }
    }

    /** The id /devices gives the device with this serial, or 0. */
    private int deviceId(String serial) {
        for (JsonObject d : box.devices.values()) {
            if (d.get("serial_number").getAsString().equals(serial)) {
                return d.get("id").getAsInt();
            }
        }
        return 0;
    }

    /**
     * /activities/group_event/list and list_more: the events after event_id, oldest first, at most
     * count, with their groups (BindingResponse, payload BoxTable of BoxRecord groups and BoxUsage
     * events); code 3 when event_id lies beyond the record, so the app starts over.
     */
    void timeline(HttpExchange exchange, String client) throws IOException {
        if (client == null) {
            byte[] bytes = Box.error(new JsonObject(), Box.PARAMETER, "log in to the box first").toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(403, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        long after = Long.parseLong(query.getOrDefault("event_id", "0"));
        int count = Integer.parseInt(query.getOrDefault("count", "10000"));
        List<BoxFiles.Change> changes = box.files.changes();
        // event: id, group id, file id, time; group: id, last time, kind, and its device's name
        Map<String, long[]> groups = new LinkedHashMap<>();
        Map<Long, String> groupNames = new LinkedHashMap<>();
        List<long[]> all = new ArrayList<>();
        for (int i = 0; i < changes.size(); i++) {
            BoxFiles.Change c = changes.get(i);
            BoxFiles.Entry e = box.files.byId(c.fileId);
            if (!c.action.equals("add") || e.folder) {
                continue;
            }
            int kind = e.type() == 2 || e.type() == 3 ? 2 : 0;
            LocalDate day = Instant.ofEpochSecond(c.time).atZone(ZoneId.systemDefault()).toLocalDate();
            long id = i + 1;
            long[] group = groups.computeIfAbsent(c.device + "/" + kind + "/" + day, k -> new long[]{id, 0, kind});
            group[1] = Math.max(group[1], c.time);
            synchronized (box) {
                JsonObject device = box.devices.get(c.device);
                groupNames.put(group[0], device == null ? box.name : device.get("device_name").getAsString());
            }
            all.add(new long[]{id, group[0], c.fileId, c.time});
        }
        long last = all.isEmpty() ? 0 : all.get(all.size() - 1)[0];
        FlatBufferBuilder b = new FlatBufferBuilder();
        List<Integer> units = new ArrayList<>();
        List<Long> used = new ArrayList<>();
        for (long[] event : all) {
            if (event[0] > after && units.size() < count) {
                int message = b.createString("");
                b.startObject(6);
                b.addLong(0, event[0], 0);
                b.addLong(1, event[1], 0);
                b.addLong(2, event[2], 0);
                b.addLong(3, event[3], 0);
                b.addOffset(5, message, 0);
                units.add(b.endObject());
                if (!used.contains(event[1])) {
                    used.add(event[1]);
                }
            }
        }
        List<Integer> records = new ArrayList<>();
        for (long[] group : groups.values()) {
            if (used.contains(group[0])) {
                int name = b.createString(groupNames.get(group[0]));
                b.startObject(4);
                b.addLong(0, group[0], 0);
                b.addOffset(1, name, 0);
                b.addLong(2, group[1], 0);
                b.addInt(3, (int) group[2], 0);
                records.add(b.endObject());
            }
        }
        int recordVector = vector(b, records);
        int unitVector = vector(b, units);
        b.startObject(2);
        b.addOffset(0, recordVector, 0);
        b.addOffset(1, unitVector, 0);
        int payload = b.endObject();
        boolean beyond = after > last;
        int text = b.createString(beyond ? "event_id beyond the record" : "ok");
        b.startObject(4);
        b.addInt(0, beyond ? Box.INCONSISTENT : 0, 0);
        b.addOffset(1, text, 0);
        b.addByte(2, (byte) 1, 0);
        b.addOffset(3, payload, 0);
        b.finish(b.endObject());
        byte[] bytes = b.sizedByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int vector(FlatBufferBuilder b, List<Integer> tables) {
        b.startVector(4, tables.size(), 4);
        for (int i = tables.size() - 1; i >= 0; i--) {
            b.addOffset(tables.get(i));
        }
        return b.endVector();
    }

    private JsonObject configIp(JsonObject reply, Map<String, String> form) {
        String newProto = form.getOrDefault("proto", "");
        if (newProto.equals("dhcp")) {
            proto = newProto;
            dhcp();
            return Box.ok(reply);
        }
        String[] values = {form.get("ip_address"), form.get("netmask"), form.get("gateway"), form.get("dns")};
        for (String v : values) {
            if (!newProto.equals("static") || v == null || !v.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
                return Box.error(reply, Box.INVALID, "static needs ip_address, netmask, gateway and dns");
            }
        }
        proto = newProto;
        ip = values[0];
        netmask = values[1];
        gateway = values[2];
        dns = values[3];
        StandIn.say("box " + box.serial + ": static address " + ip);
        return Box.ok(reply);
    }

    private JsonObject startRestore(JsonObject reply, String src, String dst) {
        JsonObject from = null;
        for (JsonObject b : backups) {
            if (b.get("udid").getAsString().equals(src)) {
                from = b;
            }
        }
        if (from == null) {
            return Box.error(reply, Box.NON_EXISTENT, "no such backup");
        }
        if (!dst.equals(iphone.get("serial_number").getAsString())) {
            return Box.error(reply, Box.NON_EXISTENT, "no such device on the cable");
        }
        if (restoring != null) {
            return Box.error(reply, Box.INCONSISTENT, "a restore is running");
        }
        restoring = from;
        progress = 0;
        outcome = 0;
        outcomeMessage = "ok";
        iphone.addProperty("state", "restore");
        return Box.ok(reply);
    }

    /**
     * A device's sync ends on the poll after the one that shows it. A running restore moves half-way
     * on each poll and ends on the second; an encrypted backup fails at the end (its password is not on the box).
     */
    private void step() {
        for (JsonObject d : box.devices.values()) {
            String uuid = d.get("uuid").getAsString();
            if (!d.get("state").getAsString().equals("sync")) {
                continue;
            }
            if (syncShown.remove(uuid)) {
                d.addProperty("state", "ready");
                d.remove("files");
                StandIn.say("backup of " + d.get("device_name").getAsString() + " done");
            } else {
                syncShown.add(uuid);
            }
        }
        if (restoring == null) {
            return;
        }
        progress += 50;
        if (progress < 100) {
            return;
        }
        if (restoring.get("encrypted").getAsBoolean()) {
            outcome = Box.INVALID;
            outcomeMessage = "the backup is encrypted";
        }
        StandIn.say("restore of " + restoring.get("name").getAsString() + " onto the iPhone: " + outcomeMessage);
        restoring = null;
        progress = 0;
        iphone.addProperty("state", "ready");
    }

    /** After a reset: away (no HTTP, no discovery, no relay) for twelve seconds, then back on its network. */
    private void restart() {
        away = true;
        box.online = false;
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(12000);
            } catch (InterruptedException e) {
                return;
            }
            away = false;
            box.online = true;
        }, "stand-in restart");
        t.setDaemon(true);
        t.start();
    }
}
