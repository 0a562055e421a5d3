// Replacement for the kd.tmc.fbp framework's date utilities.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The start (true) or the end (false) of the day of the date. */
    public static Date getDataFormat(Date date, boolean isStart) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 23);
        c.set(Calendar.MINUTE, isStart ? 0 : 59);
        c.set(Calendar.SECOND, isStart ? 0 : 59);
        c.set(Calendar.MILLISECOND, isStart ? 0 : 999);
        return c.getTime();
    }

    /** The date as text in the pattern; null for no date. */
    public static String formatString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date the given number of months before the date. */
    public static Date getLastMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, -months);
        return c.getTime();
    }

    /** Today, at the start of the day. */
    public static Date getCurrentDate() {
        return getDataFormat(new Date(), true);
    }
}
