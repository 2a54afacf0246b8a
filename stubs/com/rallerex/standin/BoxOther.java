package com.rallerex.standin;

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

    BoxOther(Box box) {
        this.box = box;
    }

    /** client: the phone whose access token came with the request, or null. */
    JsonObject answer(String path, Map<String, String> form, String client) {
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/auth/local_login":
                if (box.account == null || localPassword == null) {
                    return Box.error(reply, Box.NON_EXISTENT, "box not bound or no local password set");
                }
                if (!box.account.equals(form.get("phone")) || !localPassword.equals(form.get("password"))) {
                    return Box.error(reply, Box.INVALID, "wrong phone or local password");
                }
                String clientId = form.get("client_id");
                localClients.add(clientId);
                JsonObject device = box.device(clientId, form.getOrDefault("client_type", clientId), 3);
                reply.addProperty("device_id", device.get("id").getAsString());
                return Box.ok(reply);
            case "/auth/key":
                if (!localClients.remove(form.get("client_id"))) {
                    return Box.error(reply, Box.PARAMETER, "log in locally first");
                }
                String token = StandIn.randomText(32);
                box.tokens.put(token, form.get("client_id"));
                reply.addProperty("key", token);
                return Box.ok(reply);
            default:
                break;
        }
        if (client == null) {
            return null;
        }
        switch (path) {
            case "/auth/local_password":
                String password = form.getOrDefault("password", "");
                if (password.length() < 4) {
                    return Box.error(reply, Box.PARAMETER, "the local password needs 4 characters");
                }
                localPassword = password;
                StandIn.say("box local password changed");
                return Box.ok(reply);
            default:
                return null;
        }
    }
}
