package com.rallerex.standin;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login server. Requests are FlatBuffers tables built by the app's ProtocolCodec; every reply
 * is the QuotaTable envelope (err in field 2, message in 3, payload size in 4, payload in 5), its
 * payload a nested table laid out as the schema reader names (DeviceTable, FileIndexTable of
 * BlockInfoTable, BoxInfoTable, FileEntryTable). Login and register reply with a session-id
 * header; later requests carry it as "Cookie: session=...". Errors use the app's ErrorHandler codes.
 */
class LoginHost implements HttpHandler {

    private static final int PARAMS = 101, NO_BODY = 100, UNSUPPORTED = 20, PLEASE_LOGIN = 331;
    private static final int NO_ACCOUNT = 1001, WRONG_PASSWORD = 1002, ACCOUNT_EXISTS = 1003;
    private static final int BAD_CODE = 211, NOT_VERIFIED = 213, SMS_LIMIT = 250, SMS_TYPE = 251;
    private static final int BOX_NOT_EXIST = 200, BOX_BOUND = 201, SN_SIG_DECRYPT = 206, SN_SIG = 207;
    private static final int SESSION_KEY_DECRYPT = 208, NOT_YOUR_BOX = 209;

    static class Account {
        String phone;
        String password;
        String accountId;
        String nickName;
        String email = "";
        String device = "";
        String ip = "";
        long userId;
        long createTime = System.currentTimeMillis() / 1000;
        long loginTime;
        boolean resetVerified;
    }

    private final StandIn standIn;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** phone + "/" + type -> code. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private long nextUserId = 10001;
    /** Serials whose owner turned remote access off (the ngrok call): no relay address for them. */
    private final java.util.Set<String> remoteOff = new java.util.HashSet<>();

    LoginHost(StandIn standIn) {
        this.standIn = standIn;
    }

    synchronized Account addAccount(String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.accountId = phone;
        a.nickName = "用户" + phone.substring(phone.length() - 4);
        a.userId = nextUserId++;
        accounts.put(phone, a);
        return a;
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The request table: fields read by index, as the app's *Builder classes wrote them. */
    private static class Req extends Table {
        Req(byte[] body) {
            bb = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            bb_pos = bb.getInt(0);
        }

        String str(int field) {
            int o = __offset(4 + 2 * field);
            return o != 0 ? __string(o + bb_pos) : "";
        }

        byte[] bytes(int field) {
            ByteBuffer v = __vector_as_bytebuffer(4 + 2 * field, 1);
            byte[] b = new byte[v == null ? 0 : v.remaining()];
            if (v != null) {
                v.get(b);
            }
            return b;
        }

        boolean bool(int field) {
            int o = __offset(4 + 2 * field);
            return o != 0 && bb.get(o + bb_pos) != 0;
        }
    }

    /** An answer: HTTP status, envelope err and message, payload table, extra headers. */
    private static class Reply {
        int status = 200;
        long err;
        String msg = "ok";
        byte[] payload;
        String sessionId;

        Reply(long err, String msg) {
            this.err = err;
            this.msg = msg;
        }

        Reply(byte[] payload) {
            this.payload = payload;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = StandIn.readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = answer(exchange, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(PARAMS, "bad request: " + e);
        }
        byte[] bytes = envelope(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (reply.sessionId != null) {
            exchange.getResponseHeaders().set("session-id", reply.sessionId);
        }
        exchange.sendResponseHeaders(reply.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Reply answer(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Account user = accounts.get(sessions.get(sessionOf(exchange)));
        if (post && body.length == 0 && !path.startsWith("/register/unbinding_box/")) {
            return new Reply(NO_BODY, "no data");
        }
        Req req = post && body.length > 0 ? new Req(body) : null;
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        switch (path) {
            case "/register/login/":
                return login(req.str(0), req.str(1), req.str(2), req.str(5), ip);
            case "/register/sms/sendcode/":
                return sendCode(req.str(0), req.str(1));
            case "/register/account/exist/":
                return accounts.containsKey(req.str(1)) ? new Reply(0, "exists") : new Reply(NO_ACCOUNT, "no such account");
            case "/register/":
                return register(req.str(4), req.str(5), req.str(6), ip);
            case "/register/forget_pw/verify/":
                return verifyReset(req.str(0), req.str(1), user);
            case "/register/forget_pw/":
                return resetPassword(req.str(0), req.str(1), user);
            default:
                break;
        }
        if (path.startsWith("/register/forget_pw/code/") && path.length() > "/register/forget_pw/code/".length()) {
            return resetCode(path.substring("/register/forget_pw/code/".length()).replace("/", ""));
        }
        if (user == null) {
            Reply reply = new Reply(PLEASE_LOGIN, "please log in");
            reply.status = 401;
            return reply;
        }
        if (path.startsWith("/remote_control/binding_box/") && path.length() > "/remote_control/binding_box/".length()) {
            // a box by serial: one not bound yet (to bind it) or the user's own
            String serial = path.substring("/remote_control/binding_box/".length()).replace("/", "");
            String owner = standIn.boxOwners.get(serial);
            if (!standIn.boxKeys.containsKey(serial)) {
                return new Reply(BOX_NOT_EXIST, "no such box");
            }
            return owner == null || owner.equals(user.phone) ? new Reply(boxList(serial)) : new Reply(NOT_YOUR_BOX, "box bound to another account");
        }
        if (path.startsWith("/register/unbinding_box/")) {
            return unbind(user, path.substring("/register/unbinding_box/".length()).replace("/", ""));
        }
        switch (path) {
            case "/register/forget_pw/code/":
                return resetCode(user.phone);
            case "/register/password/":
                return changePassword(user, req.str(0), req.str(1));
            case "/register/user_info/":
                if (post) {
                    user.email = req.str(0);
                    user.nickName = req.str(1).isEmpty() ? user.nickName : req.str(1);
                    return new Reply(0, "ok");
                }
                return new Reply(userInfo(user));
            case "/register/updateView/account_id/":
                return renameAccount(user, req.str(0));
            case "/register/update/phone/":
                return changePhone(user, req.str(0), req.str(1));
            case "/remote_control/binding_box/":
                return new Reply(boxList(boxesOf(user)));
            case "/register/binding_box/":
                return boxSign(user, req, true);
            case "/register/box_sign/":
                return boxSign(user, req, false);
            case "/remote_control/box_name/":
                return renameBox(user, req.str(0), req.str(1));
            case "/register/updateView/ngrok/":
                if (!user.phone.equals(standIn.boxOwners.get(req.str(0)))) {
                    return new Reply(NOT_YOUR_BOX, "box not bound to this account");
                }
                if (req.bool(1)) {
                    remoteOff.remove(req.str(0));
                } else {
                    remoteOff.add(req.str(0));
                }
                return new Reply(0, "ok");
            default:
                Reply reply = new Reply(UNSUPPORTED, "unsupported " + path);
                reply.status = 404;
                return reply;
        }
    }

    private static String sessionOf(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("session=")) {
                    return part.trim().substring("session=".length());
                }
            }
        }
        return "";
    }

    /** type "unknown" checks the password, "phone" the SMS code sent for "login". */
    private Reply login(String type, String phone, String secret, String client, String ip) {
        Account a = accounts.get(phone);
        if (a == null) {
            return new Reply(NO_ACCOUNT, "no such account");
        }
        if ("phone".equals(type)) {
            if (!useCode(phone, "login", secret)) {
                return new Reply(BAD_CODE, "wrong code");
            }
        } else if (a.password == null || !a.password.equals(secret)) {
            return new Reply(WRONG_PASSWORD, "wrong password");
        }
        a.device = client;
        return newSession(a, ip);
    }

    private Reply register(String phone, String code, String deviceName, String ip) {
        if (phone.isEmpty()) {
            return new Reply(PARAMS, "no phone");
        }
        if (accounts.containsKey(phone)) {
            return new Reply(ACCOUNT_EXISTS, "account exists");
        }
        if (!useCode(phone, "register", code)) {
            return new Reply(BAD_CODE, "wrong code");
        }
        Account a = addAccount(phone, null);
        a.device = deviceName;
        return newSession(a, ip);
    }

    private Reply newSession(Account a, String ip) {
        String session = StandIn.hex(StandIn.md5(StandIn.randomText(32)));
        sessions.put(session, a.phone);
        a.loginTime = System.currentTimeMillis() / 1000;
        a.ip = ip;
        FlatBufferBuilder b = new FlatBufferBuilder();
        int appId = b.createString("storage");
        int encrypt = b.createString("AES");
        int account = b.createString(a.accountId);
        int nick = b.createString(a.nickName);
        int token = b.createString(session);
        int key = b.createString("");
        // DeviceTable: App_Id, Encrypt, user_id, Account, Nick_Name, token, Public_Key
        b.startObject(7);
        b.addOffset(0, appId, 0);
        b.addOffset(1, encrypt, 0);
        b.addInt(2, (int) a.userId, 0);
        b.addOffset(3, account, 0);
        b.addOffset(4, nick, 0);
        b.addOffset(5, token, 0);
        b.addOffset(6, key, 0);
        b.finish(b.endObject());
        Reply reply = new Reply(b.sizedByteArray());
        reply.sessionId = session;
        return reply;
    }

    private Reply sendCode(String phone, String type) {
        if (!type.equals("login") && !type.equals("register") && !type.equals("change_phone")) {
            return new Reply(SMS_TYPE, "unknown code type");
        }
        if (type.equals("login") && !accounts.containsKey(phone)) {
            return new Reply(NO_ACCOUNT, "no such account");
        }
        if (!type.equals("login") && accounts.containsKey(phone)) {
            return new Reply(ACCOUNT_EXISTS, "account exists");
        }
        return sendCode(phone, type, true);
    }

    /** One code per phone and type a minute, as the app's 60 s countdown expects. */
    private Reply sendCode(String phone, String type, boolean limited) {
        Long last = codeTimes.get(phone + "/" + type);
        long now = System.currentTimeMillis();
        if (limited && last != null && now - last < 60000) {
            return new Reply(SMS_LIMIT, "one code a minute");
        }
        String code = String.format("%06d", StandIn.randomNumber(1000000));
        codes.put(phone + "/" + type, code);
        codeTimes.put(phone + "/" + type, now);
        lastCodes.put(phone, code);
        StandIn.say("SMS to " + phone + " (" + type + "): code " + code);
        return new Reply(0, "sent");
    }

    private boolean useCode(String phone, String type, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone + "/" + type))) {
            return false;
        }
        codes.remove(phone + "/" + type);
        return true;
    }

    private Reply resetCode(String phone) {
        if (!accounts.containsKey(phone)) {
            return new Reply(NO_ACCOUNT, "no such account");
        }
        return sendCode(phone, "forget", false);
    }

    private Reply verifyReset(String code, String phone, Account user) {
        Account a = phone.isEmpty() ? user : accounts.get(phone);
        if (a == null) {
            return new Reply(NO_ACCOUNT, "no such account");
        }
        if (!useCode(a.phone, "forget", code)) {
            return new Reply(BAD_CODE, "wrong code");
        }
        a.resetVerified = true;
        return new Reply(0, "verified");
    }

    private Reply resetPassword(String password, String phone, Account user) {
        Account a = phone.isEmpty() ? user : accounts.get(phone);
        if (a == null) {
            return new Reply(NO_ACCOUNT, "no such account");
        }
        if (!a.resetVerified) {
            return new Reply(NOT_VERIFIED, "verify the code first");
        }
        if (password.isEmpty()) {
            return new Reply(PARAMS, "empty password");
        }
        a.password = password;
        a.resetVerified = false;
        return new Reply(0, "password reset");
    }

    private Reply changePassword(Account a, String old, String password) {
        if (a.password != null && !a.password.equals(old)) {
            return new Reply(WRONG_PASSWORD, "wrong password");
        }
        if (password.isEmpty()) {
            return new Reply(PARAMS, "empty password");
        }
        a.password = password;
        return new Reply(0, "password set");
    }

    private Reply renameAccount(Account a, String name) {
        if (name.isEmpty()) {
            return new Reply(PARAMS, "empty account name");
        }
        for (Account other : accounts.values()) {
            if (other != a && name.equals(other.accountId)) {
                return new Reply(ACCOUNT_EXISTS, "account name taken");
            }
        }
        a.accountId = name;
        return new Reply(0, "renamed");
    }

    private Reply changePhone(Account a, String phone, String code) {
        if (accounts.containsKey(phone)) {
            return new Reply(ACCOUNT_EXISTS, "phone in use");
        }
        if (!useCode(phone, "change_phone", code)) {
            return new Reply(BAD_CODE, "wrong code");
        }
        accounts.remove(a.phone);
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(a.phone)) {
                e.setValue(phone);
            }
        }
        for (Map.Entry<String, String> e : standIn.boxOwners.entrySet()) {
            if (e.getValue().equals(a.phone)) {
                e.setValue(phone);
            }
        }
        if (a.accountId.equals(a.phone)) {
            a.accountId = phone;
        }
        a.phone = phone;
        accounts.put(phone, a);
        return new Reply(0, "phone changed");
    }

    private String[] boxesOf(Account a) {
        List<String> serials = new ArrayList<>();
        for (Map.Entry<String, String> e : standIn.boxOwners.entrySet()) {
            if (e.getValue().equals(a.phone)) {
                serials.add(e.getKey());
            }
        }
        return serials.toArray(new String[0]);
    }

    /** The owner gives the box up: the login server and the box forget the binding. Refused (HTTP 404) for a box that is not the user's. */
    private Reply unbind(Account user, String serial) {
        if (!user.phone.equals(standIn.boxOwners.get(serial))) {
            Reply reply = new Reply(NOT_YOUR_BOX, "box not bound to this account");
            reply.status = 404;
            return reply;
        }
        standIn.boxOwners.remove(serial);
        remoteOff.remove(serial);
        synchronized (standIn.box) {
            standIn.box.account = null;
            standIn.box.tokens.clear();
        }
        StandIn.say("box " + serial + " unbound from " + user.phone);
        return new Reply(0, "unbound");
    }

    /**
     * Relayed to the box the device holds an access token for (box error codes): the box must be
     * the user's and the name not empty.
     */
    private Reply renameBox(Account user, String token, String name) {
        Box box = standIn.box;
        synchronized (box) {
            if (!box.tokens.containsKey(token) || !user.phone.equals(standIn.boxOwners.get(box.serial))) {
                return new Reply(Box.NON_EXISTENT, "no box of this account for that token");
            }
        }
        if (name.trim().isEmpty()) {
            return new Reply(Box.INVALID, "empty box name");
        }
        box.name = name;
        StandIn.say("box " + box.serial + " renamed " + name);
        return new Reply(0, "renamed");
    }

    /** FileIndexTable: [BlockInfoTable] and count; a box entry: reg_id, status, uuid, name, serial, urls. */
    private byte[] boxList(String... serials) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        int[] entries = new int[serials.length];
        for (int i = 0; i < serials.length; i++) {
            Box box = standIn.box;
            int uuid = b.createString(StandIn.hex(StandIn.md5(serials[i])));
            int name = b.createString(box.name);
            int serial = b.createString(serials[i]);
            // the relay reaches the box only while it is on a network
            int http = b.createString(box.online && !remoteOff.contains(serials[i]) ? standIn.boxUrl() : "");
            int https = b.createString("");
            int tcp = b.createString(standIn.advertisedIp + ":" + standIn.socketPort());
            b.startObject(8);
            b.addLong(0, i + 1, 0);
            b.addInt(1, box.online ? 1 : 0, 0);
            b.addOffset(2, uuid, 0);
            b.addOffset(3, name, 0);
            b.addOffset(4, serial, 0);
            b.addOffset(5, http, 0);
            b.addOffset(6, https, 0);
            b.addOffset(7, tcp, 0);
            entries[i] = b.endObject();
        }
        int vector = b.createVectorOfTables(entries);
        b.startObject(2);
        b.addOffset(0, vector, 0);
        b.addInt(1, serials.length, 0);
        b.finish(b.endObject());
        return b.sizedByteArray();
    }

    /** BoxInfoTable read as the user's info (the field meanings the app gives it). */
    private byte[] userInfo(Account a) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        String[] texts = {a.accountId, a.phone, a.email, "", "", a.nickName, "", null, null, a.device, a.ip, ""};
        int[] offsets = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            offsets[i] = texts[i] == null ? 0 : b.createString(texts[i]);
        }
        b.startObject(15);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                b.addOffset(i, offsets[i], 0);
            }
        }
        b.addLong(7, a.createTime, 0);
        b.addLong(8, a.loginTime, 0);
        b.addBoolean(13, a.password != null, false);
        b.addBoolean(14, boxesOf(a).length > 0, false);
        b.finish(b.endObject());
        return b.sizedByteArray();
    }

    /**
     * The box's signed claim (serial, its MD5 signature and a session key, both encrypted with the
     * key box and server share) becomes the bind grant the box checks in to_bind / get_auth:
     * FileEntryTable session_key, its signature, a password, its signature, remote account and
     * password. bind records the box as the user's; otherwise the box must already be the user's.
     */
    private Reply boxSign(Account user, Req req, boolean bind) {
        String serial = req.str(0);
        String boxKey = standIn.boxKeys.get(serial);
        if (boxKey == null) {
            return new Reply(BOX_NOT_EXIST, "no such box");
        }
        String snSig = StandIn.decrypt(boxKey, Base64.getEncoder().encodeToString(req.bytes(1)));
        if (snSig == null) {
            return new Reply(SN_SIG_DECRYPT, "cannot decrypt the serial signature");
        }
        if (!snSig.equals(StandIn.hex(StandIn.md5(serial)))) {
            return new Reply(SN_SIG, "serial signature does not match");
        }
        String sessionKey = StandIn.decrypt(boxKey, Base64.getEncoder().encodeToString(req.bytes(2)));
        if (sessionKey == null) {
            return new Reply(SESSION_KEY_DECRYPT, "cannot decrypt the session key");
        }
        String owner = standIn.boxOwners.get(serial);
        if (bind && owner != null && !owner.equals(user.phone)) {
            return new Reply(BOX_BOUND, "box bound to another account");
        }
        if (!bind && !user.phone.equals(owner)) {
            return new Reply(NOT_YOUR_BOX, "box not bound to this account");
        }
        standIn.boxOwners.put(serial, user.phone);
        long password = StandIn.randomNumber(Integer.MAX_VALUE);
        FlatBufferBuilder b = new FlatBufferBuilder();
        int key = b.createString(sessionKey);
        int keySig = b.createByteVector(Box.signature(boxKey, sessionKey));
        int passwordSig = b.createByteVector(Box.signature(boxKey, String.valueOf(password)));
        int remoteAccount = b.createString("rx" + serial.toLowerCase());
        int remotePassword = b.createString(StandIn.randomText(12));
        b.startObject(6);
        b.addOffset(0, key, 0);
        b.addOffset(1, keySig, 0);
        b.addInt(2, (int) password, 0);
        b.addOffset(3, passwordSig, 0);
        b.addOffset(4, remoteAccount, 0);
        b.addOffset(5, remotePassword, 0);
        b.finish(b.endObject());
        return new Reply(b.sizedByteArray());
    }

    /** QuotaTable: module, func, err, msg, payload size, payload. */
    private static byte[] envelope(Reply reply) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        int msg = b.createString(reply.msg);
        int payload = reply.payload == null ? 0 : b.createByteVector(reply.payload);
        b.startObject(6);
        b.addInt(2, (int) reply.err, 0);
        b.addOffset(3, msg, 0);
        if (reply.payload != null) {
            b.addInt(4, reply.payload.length, 0);
            b.addOffset(5, payload, 0);
        }
        b.finish(b.endObject());
        return b.sizedByteArray();
    }
}
