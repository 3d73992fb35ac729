/*
 * 共享库 kd.tmc.fbp 的替身（stand-in）：日期工具。
 */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String formatString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** 当前时刻 */
    public static Date getCurrentTime() {
        return new Date();
    }

    /** 今天零点 */
    public static Date getCurrentDate() {
        return getDataFormat(new Date(), true);
    }

    /** 同一天的开始（00:00:00.000）或结束（23:59:59.000） */
    public static Date getDataFormat(Date date, boolean start) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        c.set(Calendar.MINUTE, start ? 0 : 59);
        c.set(Calendar.SECOND, start ? 0 : 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
