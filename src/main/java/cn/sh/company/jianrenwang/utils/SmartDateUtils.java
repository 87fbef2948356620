/*
 * Formats a date relative to now: "just now" under a minute, minutes ago under an hour, today or
 * yesterday with the time, or else the plain date.
 */
package cn.sh.company.jianrenwang.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SmartDateUtils {

    public static String formatDateTime(Date date) {
        long time = date.getTime();
        long diff = System.currentTimeMillis() - time;
        // Future dates give a negative diff, so they also count as "just now".
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // A diff of 150,000 ms gives "2分钟前".
            return diff / (60 * 1000L) + "分钟前";
        }
        // Midnight at the start of today is the boundary between today and yesterday.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (time >= today.getTimeInMillis()) {
            return "今天 " + hm;
        }
        // Yesterday covers the 24 hours before that midnight; anything older shows only the date.
        if (time >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
