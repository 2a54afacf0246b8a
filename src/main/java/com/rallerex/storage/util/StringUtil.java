package com.rallerex.storage.util;

import android.content.Context;
import android.net.Uri;

import com.rallerex.storage.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks and formatting shared by the screens: phone, email, password, IP addresses, sizes,
 * versions and URLs.
 */
public class StringUtil {

    private static final String IP = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    /**
     * A mainland mobile number: 11 digits starting with 1, e.g. 13000000001.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * Returns the literal "succeed" when the password is 6 to 16 characters and both entries are
     * equal; otherwise the message to show.
     */
    public static String getPasswordError(Context context, String password, String again) {
        if (password == null || password.isEmpty()) {
            return context.getString(R.string.password_error_empty);
        }
        if (password.length() < 6 || password.length() > 16) {
            return context.getString(R.string.password_error_length);
        }
        if (!password.equals(again)) {
            return context.getString(R.string.password_error_mismatch);
        }
        return "succeed";
    }

    /**
     * The whole text is one dotted IPv4 address, e.g. 255.255.255.0.
     */
    public static boolean isIpAddress(String text) {
        return text != null && text.matches(IP);
    }

    /**
     * The text holds at least one dotted IPv4 address, e.g. "8.8.8.8 114.114.114.114".
     */
    public static boolean containsIpAddress(String text) {
        return text != null && Pattern.compile(IP).matcher(text).find();
    }

    /**
     * The int holds the address with its first byte lowest, as WifiManager reports it.
     */
    public static String intToIpAddress(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * Reads the first four bytes as a little-endian int.
     */
    public static int bytesToLittleEndianInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
    }

    /**
     * The host of a URL, e.g. http://10.0.0.2:8081 gives 10.0.0.2.
     */
    public static String extractHost(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * Bytes in binary units with two decimals, e.g. 1536 gives 1.50KB.
     */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Compares dotted versions part by part as numbers: negative when v1 is older than v2, e.g.
     * "9.3" against "10.1". Non-digit characters in a part are ignored; a missing part counts as 0.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parseVersionPart(a[i]) : 0;
            long y = i < b.length ? parseVersionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parseVersionPart(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Encodes the characters a raw box path may carry (spaces, Chinese, ...) in a URL, keeping the
     * URL's own delimiters, e.g. "http://h/files?path=/a b.mp3" gives "http://h/files?path=/a%20b.mp3".
     */
    public static String urlEncode(String url) {
        return Uri.encode(url, ":/?&=#%@+,;");
    }
}
