/*
 * Lists amount units, each pairing its dropdown value with how many yuan one unit is worth, and
 * get maps a dropdown value back to a unit by scanning all constants. AmountUtil.convert uses the
 * multiples to rescale amounts between units.
 */
package kd.tmc.fpm.common.enums;

import java.math.BigDecimal;

/**
 * 金额单位：值是下拉框（amtunit）里的值，倍数是一个单位合多少元。
 */
public enum AmountUnitEnum {

    ONE("one", BigDecimal.ONE),
    THOUSAND("thousand", new BigDecimal("1000")),
    TEN_THOUSAND("tenthousand", new BigDecimal("10000")),
    MILLION("million", new BigDecimal("1000000")),
    HUNDRED_MILLION("hundredmillion", new BigDecimal("100000000"));

    private final String value;
    private final BigDecimal multiple;

    AmountUnitEnum(String value, BigDecimal multiple) {
        this.value = value;
        this.multiple = multiple;
    }

    public String getValue() {
        return value;
    }

    public BigDecimal getMultiple() {
        return multiple;
    }

    /**
     * 按值查找，找不到时返回 null。
     */
    public static AmountUnitEnum get(String value) {
        for (AmountUnitEnum unit : values()) {
            // unit.value is never null, so a null argument matches nothing and get returns null.
            if (unit.value.equals(value)) {
                return unit;
            }
        }
        return null;
    }
}
