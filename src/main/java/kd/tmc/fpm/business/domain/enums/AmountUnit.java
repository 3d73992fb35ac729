/*
 * Maps each domain amount unit one-to-one onto a common AmountUnitEnum value, and that value's
 * string serves as the unit's number. getByNumber turns stored text into this enum, and convert
 * turns this enum into the common one.
 */
package kd.tmc.fpm.business.domain.enums;

import kd.tmc.fpm.common.enums.AmountUnitEnum;

/**
 * 领域里的金额单位，编码与 AmountUnitEnum 的值一一对应。
 */
public enum AmountUnit implements ITypeEnum {

    ONE(AmountUnitEnum.ONE),
    THOUSAND(AmountUnitEnum.THOUSAND),
    TEN_THOUSAND(AmountUnitEnum.TEN_THOUSAND),
    MILLION(AmountUnitEnum.MILLION),
    HUNDRED_MILLION(AmountUnitEnum.HUNDRED_MILLION);

    private final AmountUnitEnum unitEnum;

    AmountUnit(AmountUnitEnum unitEnum) {
        this.unitEnum = unitEnum;
    }

    @Override
    public String getNumber() {
        return unitEnum.getValue();
    }

    /**
     * 按编码查找，找不到时返回 null。
     */
    public static AmountUnit getByNumber(String number) {
        // Delegates to the shared linear search; the cast holds because that search only returns
        // constants of the class it is given.
        return (AmountUnit) ITypeEnum.getByNumber(number, AmountUnit.class);
    }

    /**
     * 对应的公共金额单位；空单位得到 null。
     */
    public static AmountUnitEnum convert(AmountUnit amountUnit) {
        return amountUnit == null ? null : amountUnit.unitEnum;
    }
}
