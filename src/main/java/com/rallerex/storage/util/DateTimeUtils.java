/*
 * Converts between epoch milliseconds, several text date formats and a minutes:seconds duration
 * string. Patterns come either from app string resources, read through the application context, or
 * from literals in the code. A failed parse becomes 0 or a thrown ParseException, depending on the
 * method. One formatter built from the short-date resource is shared by formatDate and
 * formatDateWithWeekday.
 */
package com.rallerex.storage.util;

import android.content.Context;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Built once when the class loads, so RalleRexApplication.appContext must already be set
     * before DateTimeUtils is first used.
     */
    private static final SimpleDateFormat shortDateFormat =
            new SimpleDateFormat(RalleRexApplication.appContext.getString(R.string.global_date_pattern_short));

    public static long parseDateTime(String timeStamp) {
        // Reads a colon-separated date plus time in the default time zone. Text that fails to
        // parse yields 0, so 0 also serves as the failure value.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(timeStamp);
            return date.getTime();
        } catch (ParseException exp) {
            ThrowableExtension.printStackTrace(exp);
            return 0;
        }
    }

    /**
     * Zero becomes the placeholder. Otherwise the seconds are split into hours, minutes and
     * seconds, each padded to two digits, and the hour part appears only when it is nonzero.
     * Example: 3725 gives s=5 and min=62, then h=1 and min=2, so "01:02:05"; 125 gives "02:05".
     */
    public static String formatDuration(int second) {
        if (second == 0) return "--:--";
        int min = 0;
        // 秒
        int s = second % 60;
        // 分
        min = second / 60;
        // 小时
        int h = 0;
        if (min >= 60) {
            h = min / 60;
            min = min % 60;
        }
        String minStr = min >= 10 ? min + "" : ("0" + min);
        String secondStr = s >= 10 ? s + "" : ("0" + s);
        String hStr = h >= 10 ? h + "" : ("0" + h);
        if (h == 0) {
            hStr = "";
        } else {
            hStr = hStr + ":";
        }
        return hStr + minStr + ":" + secondStr;
    }

    public static String formatDate(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        return shortDateFormat.format(now.getTime());
    }

    public static String formatDateWithPattern(long time, String pattern) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        // A new formatter is built on each call, in the default locale and time zone.
        return new SimpleDateFormat(pattern).format(now.getTime());
    }

    public static String formatDateWithWeekday(Date date, Context context) {
        try {
            String[] sevenDay = new String[]{
                    RalleRexApplication.appContext.getString(R.string.sunday),
                    RalleRexApplication.appContext.getString(R.string.monday),
                    RalleRexApplication.appContext.getString(R.string.tuesday),
                    RalleRexApplication.appContext.getString(R.string.wednesday),
                    RalleRexApplication.appContext.getString(R.string.thursday),
                    RalleRexApplication.appContext.getString(R.string.friday),
                    RalleRexApplication.appContext.getString(R.string.saturday)
            };

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the
            // array, which starts at Sunday. The clamp guards against values below one.
            int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (w < 0) {
                w = 0;
            }
            return shortDateFormat.format(date) + " " + sevenDay[w];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any failure, such as a null date, gives an empty string instead of an exception.
            return "";
        }
    }

    public static long parseUtcTime(String timeStamp) throws ParseException {
        Calendar.getInstance();

        // The trailing Z is matched as a literal, not as a zone, so the GMT zone set below decides
        // how the fields are read.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");

        TimeZone tz = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(tz);

        return sdf.parse(timeStamp).getTime();
    }

    public static String formatLongDate(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        // The long pattern resource is looked up and a new formatter is built on each call.
        return new SimpleDateFormat(RalleRexApplication.appContext.getString(R.string.global_date_pattern_long_pm)).format(now.getTime());
    }

    /**
     * @param timeMillis 时间戳,
     * @return 返回格式 "MM-dd HH:mm:ss"
     */
    public static String formatMonthDayTime(long timeMillis) {
        return formatDateWithPattern(timeMillis, "MM-dd HH:mm:ss");
    }

    /**
     * @param timeMillis 时间戳,
     * @return 返回格式 "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDateTime(long timeMillis) {
        return formatDateWithPattern(timeMillis, "yyyy-MM-dd HH:mm:ss");
    }
}
