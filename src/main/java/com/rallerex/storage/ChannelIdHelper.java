package com.rallerex.storage;

/**
 * The notification channel the app's foreground services post to.
 */
public class ChannelIdHelper {

    public static String getChannelId() {
        return "com.rallerex.storage.service";
    }
}
