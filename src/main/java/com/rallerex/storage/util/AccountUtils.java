package com.rallerex.storage.util;

/**
 * How this app introduces itself to the box on a local login.
 */
public class AccountUtils {

    /** The app's key: its package name. */
    public static String appKey = "com.rallerex.storage";

    /** The client type the login server also gets ("android"). */
    public static String getClientType() {
        return "android";
    }
}
