/*
 * Holds, as a plain mutable bean, the settings for generating period members: the body system,
 * report type and app they apply to, and which period levels to generate. The levels are year,
 * half-year, quarter, month, ten-day, week within year, week within month and day. It also records
 * which larger level each generated level hangs under, and the day a week starts on. Every field
 * has one getter and one setter that read or write it directly, with no checks and no defaults. An
 * unset flag therefore reads false, and an unset object field reads null.
 */
package kd.tmc.fpm.formplugin.period;

import kd.tmc.fpm.common.enums.WeekEnum;

/**
 * 期间成员生成的设置：体系、编报类型、应用，要生成的期间粒度及其归属关系，以及周的起始日。
 */
public class PeriodParamInfo {

    /** 体系 id */
    private String model;
    /** 编报类型（fpm_orgreporttype）id */
    private Long reportType;
    /**
     * Application id, kept as the string the caller sets; like every field here, it is neither
     * validated nor defaulted.
     */
    private String appId;
    /** 周的起始日 */
    private WeekEnum startNode;
    /** 生成年 */
    private boolean hasYear;
    /** 生成半年 */
    private boolean hasHalfYear;
    /** 半年归属于年 */
    private boolean yearInHYear;
    /** 生成季 */
    private boolean hasQuarter;
    /** 季归属于半年 */
    private boolean halfYearInQuarter;
    /** 季归属于年 */
    private boolean yearInQuarter;
    /** 生成月 */
    private boolean hasMonth;
    /** 月归属于季 */
    private boolean quarterinMonth;
    /** 月归属于半年 */
    private boolean halfyearinMonth;
    /** 月归属于年 */
    private boolean yearInMonth;
    /** 生成旬 */
    private boolean hastenDay;
    /** 旬归属于月 */
    private boolean monthInTenday;
    /** 生成年内周 */
    private boolean hasYearWeek;
    /** 生成月内周 */
    private boolean hasMonthWeek;
    /** 月内周归属于月 */
    private boolean monthInMonthWeek;
    /** 生成日 */
    private boolean hasDay;
    /** 日归属于年内周 */
    private boolean yearWeekInDay;
    /** 日归属于月内周 */
    private boolean monthWeekInDay;
    /** 日归属于旬 */
    private boolean tenDayInDay;
    /** 日归属于月 */
    private boolean monthInDay;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns the boxed Long as stored, so it is null until setReportType is called; unboxing it
     * straight to long would then throw NullPointerException.
     */
    public Long getReportType() {
        return reportType;
    }

    public void setReportType(Long reportType) {
        this.reportType = reportType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Null until set; no start day is assumed when none is given.
     */
    public WeekEnum getStartNode() {
        return startNode;
    }

    public void setStartNode(WeekEnum startNode) {
        this.startNode = startNode;
    }

    public boolean isHasYear() {
        return hasYear;
    }

    public void setHasYear(boolean hasYear) {
        this.hasYear = hasYear;
    }

    public boolean isHasHalfYear() {
        return hasHalfYear;
    }

    public void setHasHalfYear(boolean hasHalfYear) {
        this.hasHalfYear = hasHalfYear;
    }

    /**
     * Relation flags such as this one are stored independently of the has flags, so this can be
     * true while hasHalfYear or hasYear is false; whatever reads them decides what such a
     * combination means.
     */
    public boolean isYearInHYear() {
        return yearInHYear;
    }

    public void setYearInHYear(boolean yearInHYear) {
        this.yearInHYear = yearInHYear;
    }

    public boolean isHasQuarter() {
        return hasQuarter;
    }

    public void setHasQuarter(boolean hasQuarter) {
        this.hasQuarter = hasQuarter;
    }

    public boolean isHalfYearInQuarter() {
        return halfYearInQuarter;
    }

    public void setHalfYearInQuarter(boolean halfYearInQuarter) {
        this.halfYearInQuarter = halfYearInQuarter;
    }

    public boolean isYearInQuarter() {
        return yearInQuarter;
    }

    public void setYearInQuarter(boolean yearInQuarter) {
        this.yearInQuarter = yearInQuarter;
    }

    public boolean isHasMonth() {
        return hasMonth;
    }

    public void setHasMonth(boolean hasMonth) {
        this.hasMonth = hasMonth;
    }

    /**
     * The accessor keeps the field's lower-case "in", so the bean property is quarterinMonth;
     * anything that binds by property name must use that exact spelling.
     */
    public boolean isQuarterinMonth() {
        return quarterinMonth;
    }

    public void setQuarterinMonth(boolean quarterinMonth) {
        this.quarterinMonth = quarterinMonth;
    }

    /**
     * Bean property name is halfyearinMonth, with the same lower-case spelling as the field.
     */
    public boolean isHalfyearinMonth() {
        return halfyearinMonth;
    }

    public void setHalfyearinMonth(boolean halfyearinMonth) {
        this.halfyearinMonth = halfyearinMonth;
    }

    public boolean isYearInMonth() {
        return yearInMonth;
    }

    public void setYearInMonth(boolean yearInMonth) {
        this.yearInMonth = yearInMonth;
    }

    /**
     * Bean property name is hastenDay, derived from this accessor as written.
     */
    public boolean isHastenDay() {
        return hastenDay;
    }

    public void setHastenDay(boolean hastenDay) {
        this.hastenDay = hastenDay;
    }

    /**
     * Bean property name is monthInTenday, with a lower-case d in Tenday.
     */
    public boolean isMonthInTenday() {
        return monthInTenday;
    }

    public void setMonthInTenday(boolean monthInTenday) {
        this.monthInTenday = monthInTenday;
    }

    public boolean isHasYearWeek() {
        return hasYearWeek;
    }

    public void setHasYearWeek(boolean hasYearWeek) {
        this.hasYearWeek = hasYearWeek;
    }

    public boolean isHasMonthWeek() {
        return hasMonthWeek;
    }

    public void setHasMonthWeek(boolean hasMonthWeek) {
        this.hasMonthWeek = hasMonthWeek;
    }

    public boolean isMonthInMonthWeek() {
        return monthInMonthWeek;
    }

    public void setMonthInMonthWeek(boolean monthInMonthWeek) {
        this.monthInMonthWeek = monthInMonthWeek;
    }

    public boolean isHasDay() {
        return hasDay;
    }

    public void setHasDay(boolean hasDay) {
        this.hasDay = hasDay;
    }

    public boolean isYearWeekInDay() {
        return yearWeekInDay;
    }

    public void setYearWeekInDay(boolean yearWeekInDay) {
        this.yearWeekInDay = yearWeekInDay;
    }

    public boolean isMonthWeekInDay() {
        return monthWeekInDay;
    }

    public void setMonthWeekInDay(boolean monthWeekInDay) {
        this.monthWeekInDay = monthWeekInDay;
    }

    public boolean isTenDayInDay() {
        return tenDayInDay;
    }

    public void setTenDayInDay(boolean tenDayInDay) {
        this.tenDayInDay = tenDayInDay;
    }

    public boolean isMonthInDay() {
        return monthInDay;
    }

    public void setMonthInDay(boolean monthInDay) {
        this.monthInDay = monthInDay;
    }
}
