/*
 * Lists dimension kinds keyed by the number stored in a dimension's basedata field. ORG, PERIOD,
 * CURRENCY and CUSTOM reuse DimsionEnums numbers, while SUBJECT, COMPANY and SETTLEMENT_TYPE carry
 * their own literals.
 */
package kd.tmc.fpm.business.domain.enums;

import kd.tmc.fpm.common.enums.DimsionEnums;

/**
 * 维度类型：编码是维度（fpm_dimension）的 basedata 值；预置维度沿用 DimsionEnums 的编码。
 */
public enum DimensionType implements ITypeEnum {

    ORG(DimsionEnums.ORG.getNumber()),
    PERIOD(DimsionEnums.PERIOD.getNumber()),
    SUBJECT("subject"),
    CURRENCY(DimsionEnums.CURRENCY.getNumber()),
    COMPANY("company"),
    SETTLEMENT_TYPE("settlementtype"),
    CUSTOM(DimsionEnums.CUSTOM.getNumber());

    private final String number;

    DimensionType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 是否自定义维度（同一体系可有多个，按序号区分）。
     */
    public boolean isCustomDim() {
        return this == CUSTOM;
    }
}
