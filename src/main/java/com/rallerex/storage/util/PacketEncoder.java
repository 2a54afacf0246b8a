package com.rallerex.storage.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Frames a request to the box socket the way the box frames its replies: an 8-byte header whose
 * bytes 4 to 7 hold the body length little-endian (bytes 0 to 3 are 0), then the JSON body.
 */
public class PacketEncoder {

    /**
     * {"method":"device_info"} and the like.
     */
    public static byte[] buildMethodPacket(String method) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return buildJsonPacket(json);
    }

    public static byte[] buildJsonPacket(JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        int length = body.length;
        byte[] packet = new byte[8 + length];
        packet[4] = (byte) length;
        packet[5] = (byte) (length >> 8);
        packet[6] = (byte) (length >> 16);
        packet[7] = (byte) (length >> 24);
        System.arraycopy(body, 0, packet, 8, length);
        return packet;
    }
}
