package com.rallerex.storage.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Daily plan times between the phone's local time and the UTC the box of version C keeps, both as
 * "HH:mm", taken on today's date.
 */
public class TimeFormatter {

    public static String toUtcTime(int hour, int minute) {
        Calendar local = Calendar.getInstance();
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(local.getTimeInMillis());
        return format(utc);
    }

    /** "HH:mm" in UTC to local time; text that is no such time comes back as it is. */
    public static String toLocalTime(String utcTime) {
        String[] parts = utcTime.split(":");
        try {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            utc.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(utc.getTimeInMillis());
            return format(local);
        } catch (RuntimeException e) {
            return utcTime;
        }
    }

    private static String format(Calendar time) {
        return String.format(Locale.ROOT, "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }
}
