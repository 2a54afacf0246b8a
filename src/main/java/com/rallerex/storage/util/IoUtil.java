package com.rallerex.storage.util;

import java.io.Closeable;

/**
 * Closes streams, sockets and cursors without throwing.
 */
public class IoUtil {

    /**
     * Null is ignored. An exception from close is printed and swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as close, without printing the exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
