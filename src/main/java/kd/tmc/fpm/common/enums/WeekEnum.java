/*
 * Lists the days a week can start on as Calendar.DAY_OF_WEEK values. getPreWeekVal gives the day
 * before the start day, wrapping around the week.
 */
package kd.tmc.fpm.common.enums;

import java.util.Calendar;

/**
 * 一周的起始日。weekVal 为 Calendar.DAY_OF_WEEK 的取值（周日为 1），preWeekVal 为其前一天。
 */
public enum WeekEnum {

    MONDAY(Calendar.MONDAY),
    TUESDAY(Calendar.TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY),
    THURSDAY(Calendar.THURSDAY),
    FRIDAY(Calendar.FRIDAY),
    SATURDAY(Calendar.SATURDAY),
    SUNDAY(Calendar.SUNDAY);

    private final int weekVal;

    WeekEnum(int weekVal) {
        this.weekVal = weekVal;
    }

    public int getWeekVal() {
        return weekVal;
    }

    /**
     * 起始日的前一天，周日的前一天为周六（7）。
     */
    public int getPreWeekVal() {
        // Example: MONDAY (2) gives 1, the Sunday value. SUNDAY (1) would give 0, so it wraps to
        // SATURDAY (7).
        return weekVal == Calendar.SUNDAY ? Calendar.SATURDAY : weekVal - 1;
    }
}
