package com.rallerex.storage.util;

import android.content.Context;

import com.rallerex.storage.R;

/**
 * Checks of the other app version that StringUtil does not make.
 */
public class IpUtils {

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
