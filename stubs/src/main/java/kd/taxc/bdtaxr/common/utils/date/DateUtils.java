/* Replacement for the tax base application's second date helper class (the same parsing). */
package kd.taxc.bdtaxr.common.utils.date;

import java.util.Date;

public class DateUtils {

    /** As kd.taxc.bdtaxr.common.util.date.DateUtils.stringToDate. */
    public static Date stringToDate(String s) {
        return kd.taxc.bdtaxr.common.util.date.DateUtils.stringToDate(s);
    }
}
