package com.rallerex.storage.util;

import android.content.Context;

import com.rallerex.storage.R;
import com.rallerex.storage.RalleRexApplication;

/**
 * Address, time-field and password checks of the other app version that StringUtil does not make;
 * a plain dotted address is checked with StringUtil.isIpAddress.
 */
public class IpUtils {

    /** A dotted mask whose bits are ones then zeros, e.g. 255.255.255.0 (not 255.0.255.0). */
    public static boolean isValidMask(String mask) {
        if (!StringUtil.isIpAddress(mask)) {
            return false;
        }
        long bits = maskBits(mask);
        long inverted = ~bits & 0xFFFFFFFFL;
        return (inverted & (inverted + 1)) == 0;
    }

    /** The prefix length of a valid mask, e.g. 24 for 255.255.255.0; 0 for anything else. */
    public static int maskToPrefixLength(String mask) {
        return isValidMask(mask) ? Long.bitCount(maskBits(mask)) : 0;
    }

    private static long maskBits(String mask) {
        long bits = 0;
        for (String part : mask.split("\\.")) {
            bits = bits << 8 | Integer.parseInt(part);
        }
        return bits;
    }

    /** An hour or minute as two digits, e.g. "5" gives "05". */
    public static String formatTimeField(String field) {
        return field.length() < 2 ? "0" + field : field;
    }

    /**
     * Whether a box firmware version (the bound box's when version is empty) is of the given model,
     * which its first letter names, e.g. "C2.1.0" is model C.
     */
    public static boolean checkVersion(String version, String model) {
        if (version.isEmpty()) {
            version = AppPrefs.getFirmwareVersion(RalleRexApplication.appContext);
        }
        return version != null && version.startsWith(model);
    }

    /** The two path parts joined by one "/", e.g. "/sync" and "/sdcard/a.jpg" give "/sync/sdcard/a.jpg". */
    public static String joinPath(String first, String second) {
        return first.replaceAll("/+$", "") + "/" + second.replaceAll("^/+", "");
    }

    /**
     * A Pro box, set up on Wi-Fi through the bridge steps (BridgeModeFillInWifiActivity), has a
     * serial that begins with "RP"; the other models begin with "RX".
     */
    public static boolean isBridgeBox(String serial) {
        return serial.startsWith("RP");
    }

    /**
     * Returns the literal "succeed" when the password has at least minLength characters (and a
     * letter or a digit where needLetter / needDigit ask for one) and both entries are equal;
     * otherwise the message to show.
     */
    public static String checkPassword(Context context, String password, String again, boolean needLetter,
                                       boolean needDigit, int minLength) {
        if (password == null || password.isEmpty()) {
            return context.getString(R.string.password_error_empty);
        }
        if (password.length() < minLength) {
            return context.getString(R.string.password_error_min_length, minLength);
        }
        if ((needLetter && !password.matches(".*[A-Za-z].*")) || (needDigit && !password.matches(".*\\d.*"))) {
            return context.getString(R.string.password_error_letters_digits);
        }
        if (!password.equals(again)) {
            return context.getString(R.string.password_error_mismatch);
        }
        return "succeed";
    }
}
