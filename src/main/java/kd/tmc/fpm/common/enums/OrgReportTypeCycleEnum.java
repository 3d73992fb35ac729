/*
 * Maps the week-within-month cycle of a report type to the period type code "MW" shared with
 * period members.
 */
package kd.tmc.fpm.common.enums;

/**
 * 编报类型的周期，value 与期间成员（fpm_member.periodtype）的期间类型一致。
 */
public enum OrgReportTypeCycleEnum {

    /** 周（月内周） */
    WEEK("MW");

    private final String value;

    OrgReportTypeCycleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
