/*
 * Rescales amounts between units by their yuan multiples, passing null amounts through unchanged
 * and rejecting missing units.
 */
package kd.tmc.fpm.common.utils;

import java.math.BigDecimal;

import kd.tmc.fpm.common.enums.AmountUnitEnum;

/**
 * 金额换算。
 */
public class AmountUtil {

    private AmountUtil() {
    }

    /**
     * 把以 from 为单位的金额换成以 to 为单位：乘以 from 的倍数再除以 to 的倍数（倍数都是 10 的幂，除得尽）。
     * 金额为空时返回空；单位为空时抛出 IllegalArgumentException。
     */
    public static BigDecimal convert(AmountUnitEnum from, AmountUnitEnum to, BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        if (from == null || to == null) {
            throw new IllegalArgumentException("amount unit is empty: " + from + " -> " + to);
        }
        if (from == to) {
            return amount;
        }
        // Example: 5 THOUSAND to TEN_THOUSAND gives 5 × 1000 = 5000, then 5000 / 10000 = 0.5.
        // Since every divisor is a power of ten, the exact divide ends and no rounding mode is
        // needed.
        return amount.multiply(from.getMultiple()).divide(to.getMultiple());
    }
}
