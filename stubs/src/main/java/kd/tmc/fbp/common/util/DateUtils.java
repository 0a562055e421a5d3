// Replacement for the kd.tmc.fbp framework's date utilities.
package kd.tmc.fbp.common.util;

import java.sql.Timestamp;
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

    /** Now. */
    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The date the given number of days after the date. */
    public static Date getNextDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** The date the given number of years before the date. */
    public static Date getLastYear(Date date, int years) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.YEAR, -years);
        return c.getTime();
    }

    /** The start of the first day of the date's month. */
    public static Date getMinMonthDate(Date date) {
        return firstOfMonth(date, 0);
    }

    /** The end of the last day of the date's month. */
    public static Date getMaxMonthDate(Date date) {
        return getDataFormat(getNextDay(firstOfMonth(date, 1), -1), false);
    }

    /** The start of the first day of the date's quarter. */
    public static Date getFirstSeasonDate(Date date) {
        return firstOfMonth(date, -(month(date) % 3));
    }

    /** The end of the last day of the date's quarter. */
    public static Date getLastSeasonDate(Date date) {
        return getDataFormat(getNextDay(firstOfMonth(date, 3 - month(date) % 3), -1), false);
    }

    private static int month(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }

    /** The start of the first day of the month the given number of months after the date's. */
    private static Date firstOfMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDataFormat(date, true));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
}
