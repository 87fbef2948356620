package cn.sh.company.jianrenwang.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    // -1 when start is before end, 0 when equal (or unparsable), 1 when after.
    public static int compareDate(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return format.parse(start).compareTo(format.parse(end));
        } catch (ParseException e) {
            return 0;
        }
    }
}
