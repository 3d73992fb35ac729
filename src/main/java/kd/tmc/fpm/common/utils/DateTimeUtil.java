/*
 * Formats a date as yyyy-MM-dd, creating a new SimpleDateFormat per call so no formatter instance
 * is shared between threads.
 */
package kd.tmc.fpm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。
 */
public class DateTimeUtil {

    /**
     * 按 yyyy-MM-dd 格式化日期。
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
