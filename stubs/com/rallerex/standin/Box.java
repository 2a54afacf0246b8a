package com.rallerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The storage box: answers the app's UDP search ("bakpal" or its serial) with its addresses and
 * serial, serves its HTTP API (JSON, error_code 0 = success) and its TCP socket (one JSON request
 * per connection; reply = 8-byte header with the body length little-endian in bytes 4-7, then
 * JSON). Session crypto as the app's AesUtils: the box makes a session key per client, the login
 * server signs it, and the box checks those signatures before it binds or hands out a token.
 */
class Box implements HttpHandler {

    static final int PARAMETER = 1, INCONSISTENT = 3, INVALID = 17, NON_EXISTENT = 19;

    final String serial;
    /** Renamed through the login server (LoginHost). */
    volatile String name;
    private final StandIn standIn;
    /** The box's files: the folder the stand-in was started with. */
    final BoxFiles files;
    String hddSerial;
    boolean formatted;
    boolean initialised;
    /** The job format_status reports on: "format" (one poll Running), "init", or null. */
    String job;
    private int jobPolls;
    /** Phone of the account bound through to_bind, as the box knows it. */
    String account;
    /** On the home network: false after a conf_wifi or sta_mode that failed, till one succeeds (no discovery, no relay). */
    volatile boolean online = true;
    /** Client id -> session key and the account named in init_bind. */
    private final Map<String, String[]> pending = new HashMap<>();
    /** Client id (uuid) -> the phone registered through to_bind / get_auth, as /devices lists it. */
    final Map<String, JsonObject> devices = new HashMap<>();
    /** Access token -> client id. */
    final Map<String, String> tokens = new HashMap<>();
    /** Settings, devices and backups beside the files. */
    final BoxMe me;
    /** What the other app version asks of the box (BoxOther). */
    private final BoxOther other = new BoxOther(this);
    /** Albums, uploads, the backup folder; the map API's geocoding. */
    final BoxPhotos photos;
    private ServerSocket socketServer;
    private DatagramSocket discovery;
    private final BoxSettings settings;

    Box(StandIn standIn, String serial, String disk) {
        this.standIn = standIn;
        this.serial = serial;
        this.name = "RalleRex-" + serial.substring(serial.length() - 4);
        hddSerial = disk.equals("none") ? "" : "WD-" + serial;
        formatted = disk.equals("ready") || disk.equals("formatted");
        initialised = disk.equals("ready");
        settings = new BoxSettings(this, standIn.folder);
        files = new BoxFiles(standIn.folder);
        photos = new BoxPhotos(files);
        me = new BoxMe(this, standIn);
    }

    /** What the login server puts into its signatures, so the box can check them with the shared key. */
    static byte[] signature(String boxKey, String value) {
        return StandIn.md5(boxKey + value);
    }

    /** Whether sig (Base64) is the login server's signature of value for this box. */
    boolean signed(String value, String sig) {
        return Arrays.equals(signature(standIn.boxKeys.get(serial), value), Base64.getMimeDecoder().decode(sig));
    }

    void listen(int socketPort, int discoveryPort, ExecutorService executor) throws IOException {
        socketServer = new ServerSocket();
        socketServer.bind(new InetSocketAddress(standIn.host, socketPort));
        discovery = new DatagramSocket(new InetSocketAddress(standIn.host, discoveryPort));
        executor.execute(() -> {
            while (!socketServer.isClosed()) {
                try {
                    Socket socket = socketServer.accept();
                    executor.execute(() -> serveSocket(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        executor.execute(() -> {
            byte[] buf = new byte[2048];
            while (!discovery.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    discovery.receive(packet);
                    String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                    if (online && (text.equals("bakpal") || text.equals(serial))) {
                        JsonObject reply = new JsonObject();
                        JsonArray ips = new JsonArray();
                        ips.add(standIn.advertisedIp);
                        reply.add("ip", ips);
                        reply.addProperty("serial_num", serial);
                        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                        discovery.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    int socketPort() {
        return socketServer.getLocalPort();
    }

    int discoveryPort() {
        return discovery.getLocalPort();
    }

    void close() {
        try {
            socketServer.close();
        } catch (IOException e) {
            // already closed
        }
        discovery.close();
    }

    private void serveSocket(Socket socket) {
        try {
            socket.setSoTimeout(20000);
            InputStream in = socket.getInputStream();
            byte[] header = readFully(in, 8);
            int length = (header[4] & 0xFF) | (header[5] & 0xFF) << 8 | (header[6] & 0xFF) << 16 | (header[7] & 0xFF) << 24;
            JsonObject request = JsonParser.parseString(new String(readFully(in, length), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply;
            synchronized (this) {
                reply = command(request.get("method").getAsString(),
                        request.has("param") ? request.getAsJsonObject("param") : new JsonObject());
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            byte[] packet = Arrays.copyOf(header(body.length), 8 + body.length);
            System.arraycopy(body, 0, packet, 8, body.length);
            // header and body in one write: the app reads the device_info body with a single read()
            OutputStream out = socket.getOutputStream();
            out.write(packet);
            out.flush();
        } catch (Exception e) {
            StandIn.say("socket request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    static byte[] header(int length) {
        return new byte[]{0, 0, 0, 0, (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)};
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(b, read, length - read);
            if (n < 0) {
                throw new IOException("request cut short");
            }
            read += n;
        }
        return b;
    }

    private JsonObject command(String method, JsonObject param) {
        JsonObject reply = other.command(method, param);
        if (reply != null) {
            return reply;
        }
        reply = new JsonObject();
        switch (method) {
            case "device_info":
                JsonObject info = new JsonObject();
                info.addProperty("hdd_serial", hddSerial);
                info.addProperty("hdd_formatted", formatted ? 1 : 0);
                info.addProperty("device_bound", account != null ? 1 : 0);
                info.addProperty("box_initial", initialised ? 1 : 0);
                info.addProperty("dev_serial", serial);
                reply.add("info", info);
                return ok(reply);
            case "format_hdd":
                if (hddSerial.isEmpty()) {
                    return error(reply, NON_EXISTENT, "no disk");
                }
                job = "format";
                jobPolls = 0;
                initialised = false;
                return ok(reply);
            case "init_box":
                if (!formatted) {
                    return error(reply, INCONSISTENT, "format the disk first");
                }
                job = "init";
                return ok(reply);
            case "format_status":
                if ("format".equals(job) && jobPolls++ == 0) {
                    reply.addProperty("error_msg", "Running");
                } else if (job != null) {
                    formatted = true;
                    initialised |= "init".equals(job);
                    job = null;
                    reply.addProperty("error_msg", "Finish");
                } else {
                    reply.addProperty("error_msg", formatted ? "Finish" : "Idle");
                }
                reply.addProperty("error_code", 0);
                return reply;
            case "scan_wifi":
                JsonObject result = new JsonObject();
                result.add("results", wifiList());
                reply.add("result", result);
                return ok(reply);
            case "conf_wifi":
                reply = joinWifi(reply, str(param, "ssid"), str(param, "key"), str(param, "proto"), str(param, "ip_address"));
                online = reply.get("error_code").getAsInt() == 0;
                return reply;
            default:
                return error(reply, PARAMETER, "unknown method " + method);
        }
    }

    private JsonObject joinWifi(JsonObject reply, String ssid, String key, String proto, String ip) {
        JsonObject network = seen(ssid);
        if (network == null) {
            return error(reply, NON_EXISTENT, "no such Wi-Fi " + ssid);
        }
        boolean open = !network.getAsJsonObject("encryption").get("enabled").getAsBoolean();
        if (!open && !"12345678".equals(key)) {
            return error(reply, INVALID, "wrong Wi-Fi key");
        }
        if (proto.equals("static") && ip.isEmpty()) {
            return error(reply, PARAMETER, "static needs ip_address");
        }
        StandIn.say("box joined Wi-Fi " + ssid + " (" + proto + ")");
        me.joinedWifi(ssid, network.get("bssid").getAsString());
        return ok(reply);
    }

    /** The network of that name among those the box sees, or null. */
    private JsonObject seen(String ssid) {
        for (JsonElement w : wifiList()) {
            if (w.getAsJsonObject().get("ssid").getAsString().equals(ssid)) {
                return w.getAsJsonObject();
            }
        }
        return null;
    }

    /** The networks the box sees: HomeWiFi (WPA2, key 12345678) and Guest (open). */
    private JsonArray wifiList() {
        JsonArray list = new JsonArray();
        list.add(JsonParser.parseString("{\"ssid\":\"HomeWiFi\",\"bssid\":\"02:00:00:00:00:01\",\"channel\":6,"
                + "\"mode\":\"Master\",\"signal\":-45,\"quality\":65,\"quality_max\":70,\"encryption\":"
                + "{\"enabled\":true,\"wpa\":[2],\"authentication\":[\"psk\"],\"ciphers\":[\"ccmp\"]}}"));
        list.add(JsonParser.parseString("{\"ssid\":\"Guest\",\"bssid\":\"02:00:00:00:00:02\",\"channel\":11,"
                + "\"mode\":\"Master\",\"signal\":-70,\"quality\":40,\"quality_max\":70,\"encryption\":"
                + "{\"enabled\":false,\"wpa\":[],\"authentication\":[\"none\"],\"ciphers\":[]}}"));
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (me.away()) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (BoxFiles.serves(path) || path.startsWith("/activities/group_event/list")) {
            String client;
            synchronized (this) {
                client = tokens.get(exchange.getRequestHeaders().getFirst("x-access-token"));
            }
            if (BoxFiles.serves(path)) {
                files.handle(exchange, client);
            } else {
                me.timeline(exchange, client);
            }
            return;
        }
        JsonObject reply;
        try {
            byte[] body = StandIn.readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("multipart/form-data")
                    ? BoxPhotos.multipart(type, body) : form(new String(body, StandardCharsets.UTF_8));
            String query = exchange.getRequestURI().getRawQuery();
            form.putAll(form(query == null ? "" : query));
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), form,
                        tokens.get(exchange.getRequestHeaders().getFirst("x-access-token")));
            }
        } catch (RuntimeException e) {
            reply = error(new JsonObject(), PARAMETER, "bad request: " + e);
        }
        int status = reply.has("status") ? reply.remove("status").getAsInt() : 200;
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** client: the phone whose access token came with the request, or null. */
    private JsonObject answer(String path, Map<String, String> form, String client) {
        JsonObject reply = other.answer(path, form, client);
        if (reply != null) {
            return reply;
        }
        reply = new JsonObject();
        switch (path) {
            case "/info_dev":
                reply.addProperty("box_serial_num", serial);
                return ok(reply);
            case "/info":
                JsonArray ips = new JsonArray();
                ips.add(standIn.advertisedIp);
                reply.addProperty("box_serial_num", serial);
                reply.addProperty("allowed_remote", me.allowedRemote ? "1" : "0");
                reply.addProperty("smb_enable", me.smbEnabled ? "1" : "0");
                reply.addProperty("firmware_version", "1.0.0");
                reply.add("ip_list", ips);
                return ok(reply);
            case "/auth/init_bind":
                return newSession(reply, form.get("client_id"), form.get("bakpal_account"));
            case "/auth/login_box":
                if (account == null) {
                    return error(reply, NON_EXISTENT, "box not bound");
                }
                return newSession(reply, form.get("client_id"), account);
            case "/auth/to_bind":
            case "/auth/get_auth":
                return grant(reply, form, path.equals("/auth/to_bind"));
            case "/config/network/wifi":
                reply.add("list", wifiList());
                return ok(reply);
            default:
                break;
        }
        if (client == null) {
            reply.addProperty("status", 403);
            return error(reply, PARAMETER, "log in to the box first");
        }
        if (BoxPhotos.serves(path)) {
            return photos.answer(path, form, devices.get(client));
        }
        switch (path) {
            case "/config/network/sta_mode":
                // the Wi-Fi the box joins as a client, taken as conf_wifi takes it
                reply = joinWifi(reply, form.getOrDefault("ssid", ""), form.getOrDefault("key", ""),
                        form.getOrDefault("proto", ""), form.getOrDefault("ip_address", ""));
                online = reply.get("error_code").getAsInt() == 0;
                return reply;
            case "/config/network/v2/configWiFiSta":
                // on its cable the box keeps the Wi-Fi for its wireless link and does not join it
                if (seen(form.getOrDefault("ssid", "")) == null) {
                    return error(reply, NON_EXISTENT, "no such Wi-Fi " + form.get("ssid"));
                }
                me.keepWifi(form);
                return ok(reply);
            case "/devices":
                JsonObject list = new JsonObject();
                for (JsonObject device : devices.values()) {
                    if (!form.containsKey("uuid") || form.get("uuid").equals(device.get("uuid").getAsString())) {
                        list.add(device.get("id").getAsString(), device);
                    }
                }
                reply.add("device_info_list", list);
                if (devices.containsKey(form.get("uuid"))) {
                    reply.addProperty("folder", BoxPhotos.backupFolder(devices.get(form.get("uuid"))));
                }
                return ok(reply);
            default:
                if (settings.serves(path)) {
                    return settings.answer(path, form, reply);
                }
                JsonObject answer = me.answer(path, form, client);
                if (answer != null) {
                    return answer;
                }
                reply.addProperty("status", 404);
                return error(reply, PARAMETER, "unknown path " + path);
        }
    }

    /** A fresh session key for this client, encrypted for the login server, with the serial's signature. */
    private JsonObject newSession(JsonObject reply, String clientId, String forAccount) {
        if (clientId == null || forAccount == null) {
            return error(reply, PARAMETER, "client_id and account needed");
        }
        String boxKey = standIn.boxKeys.get(serial);
        String sessionKey = StandIn.randomText(16);
        pending.put(clientId, new String[]{sessionKey, forAccount});
        reply.addProperty("serial_num", serial);
        reply.addProperty("encrypted_session_key", StandIn.encrypt(boxKey, sessionKey));
        reply.addProperty("encrypted_sn_sig_md5", StandIn.encrypt(boxKey, StandIn.hex(StandIn.md5(serial))));
        return ok(reply);
    }

    /**
     * to_bind / get_auth: the fields must decrypt with the client's session key and carry the login
     * server's signatures of that key and of the password. to_bind binds the box to the account of
     * init_bind; get_auth hands a bound box's access token to the device.
     */
    private JsonObject grant(JsonObject reply, Map<String, String> form, boolean bind) {
        String uuid = form.get("uuid");
        String[] session = pending.get(uuid);
        if (session == null) {
            return error(reply, PARAMETER, "no session for this client");
        }
        String key = session[0];
        String password = StandIn.decrypt(key, form.getOrDefault("encrypted_password_seq", ""));
        String passwordSig = StandIn.decrypt(key, form.getOrDefault("encrypted_password_seq_sig", ""));
        String keySig = StandIn.decrypt(key, form.getOrDefault("encrypted_session_key_sig", ""));
        if (password == null || passwordSig == null || keySig == null
                || !signed(password, passwordSig) || !signed(key, keySig)) {
            return error(reply, INCONSISTENT, "signature check failed");
        }
        pending.remove(uuid);
        if (bind) {
            account = session[1];
            StandIn.say("box " + serial + " bound to " + account);
        } else if (account == null) {
            return error(reply, NON_EXISTENT, "box not bound");
        }
        JsonObject device = devices.get(uuid);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("id", devices.size() + 1);
            device.addProperty("uuid", uuid);
            device.addProperty("serial_number", uuid);
            device.addProperty("folder_name", form.getOrDefault("name", uuid));
            device.addProperty("total_capacity", 0);
            device.addProperty("used_capacity", 0);
            device.addProperty("status", 1);
            device.addProperty("state", "ready");
            devices.put(uuid, device);
        }
        device.addProperty("device_name", form.getOrDefault("name", uuid));
        device.addProperty("device_type", Integer.parseInt(form.getOrDefault("device_type", "3")));
        device.addProperty("last_connect_time", System.currentTimeMillis() / 1000);
        reply.addProperty("device_id", device.get("id").getAsString());
        if (!bind) {
            String token = StandIn.randomText(32);
            tokens.put(token, uuid);
            reply.addProperty("encrypted_auth_token", StandIn.encrypt(key, token));
        }
        return ok(reply);
    }

    /** The device registered with this client id (uuid), or null. */
    JsonObject device(String uuid) {
        return devices.get(uuid);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static JsonObject ok(JsonObject reply) {
        reply.addProperty("error_code", 0);
        reply.addProperty("error_msg", "ok");
        reply.addProperty("message", "ok");
        reply.addProperty("msg", "ok");
        return reply;
    }

    static JsonObject error(JsonObject reply, int code, String message) {
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", message);
        reply.addProperty("message", message);
        reply.addProperty("msg", message);
        return reply;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }
}
