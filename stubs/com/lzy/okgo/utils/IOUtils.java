package com.lzy.okgo.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stand-in for OkGo's IOUtils (the OkGo library is not served by a registry): the two members the
 * app calls, which turn a Serializable object into bytes for a database column and back.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** Serializes the object with Java serialization; null for null or on failure. */
    public static byte[] toByteArray(Object input) {
        if (input == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes.toByteArray();
    }

    /** Reads back an object written by toByteArray; null for null or on failure. */
    public static Object toObject(byte[] input) {
        if (input == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(input))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
