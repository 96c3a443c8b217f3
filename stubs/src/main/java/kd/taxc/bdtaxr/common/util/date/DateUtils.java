/* Replacement for the tax base application's date helpers. */
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** Parses yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss when the text is that long; null when blank, unparsable or no day of the calendar. */
    public static Date stringToDate(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        return stringToDate(s, s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    /** Parses strictly with the pattern; null when blank, unparsable or no day of the calendar. */
    public static Date stringToDate(String s, String pattern) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** yyyy-MM-dd; null for null. */
    public static String format(Date d) {
        return format(d, "yyyy-MM-dd");
    }

    public static String format(Date d, String pattern) {
        return d == null ? null : new SimpleDateFormat(pattern).format(d);
    }

    public static Date addMonth(Date d, int months) {
        Calendar c = calendar(d);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /** The first day of the date's month, 00:00:00. */
    public static Date getFirstDateOfMonth(Date d) {
        Calendar c = dayStart(d);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** The last day of the date's month, 00:00:00. */
    public static Date getLastDateOfMonth(Date d) {
        Calendar c = dayStart(d);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static int getYearOfDate(Date d) {
        return calendar(d).get(Calendar.YEAR);
    }

    /** The date at 00:00:00. */
    public static Date getDayFirst(Date d) {
        return dayStart(d).getTime();
    }

    /** The date at 23:59:59. */
    public static Date getDayLast(Date d) {
        Calendar c = dayStart(d);
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.SECOND, -1);
        return c.getTime();
    }

    /** The tax period by the months from start to end: month, season, halfyear, year, else other. */
    public static String getTaxLimit(Date start, Date end) {
        Calendar s = calendar(start);
        Calendar e = calendar(end);
        int months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH) + 1;
        switch (months) {
            case 1:
                return "month";
            case 3:
                return "season";
            case 6:
                return "halfyear";
            case 12:
                return "year";
            default:
                return "other";
        }
    }

    private static Calendar calendar(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static Calendar dayStart(Date d) {
        Calendar c = calendar(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
