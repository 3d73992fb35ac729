/*
 * Codes how report data is entered; the single constant DETAIL_INPUT is stored as detail through
 * ITypeEnum.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 报表数据的填报方式。
 */
public enum ReportInputType implements ITypeEnum {

    /** 金额由明细填报项汇总 */
    DETAIL_INPUT("detail");

    private final String number;

    ReportInputType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }
}
