/*
 * Keys period types by the periodtype code of period members; YEAR_WEEK is the only constant.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 期间类型，编码即期间成员（fpm_member）的periodtype
 */
public enum PeriodType {

    /**
     * 年周
     */
    YEAR_WEEK("YW");

    private final String number;

    PeriodType(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
