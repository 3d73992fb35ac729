/*
 * Codes whether a summary plan rolls up direct or all subordinates, stored as direct or all
 * through ITypeEnum and shown by number.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 汇总计划的汇总方式。
 */
public enum SumPlanSumType implements ITypeEnum {

    /** 汇总直接下级的报表 */
    DIRECT_SUB("direct"),
    /** 汇总全部下级的报表 */
    ALL_SUB("all");

    private final String number;

    SumPlanSumType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 以编码示人：放进下拉框的值按文本读出时仍是编码。
     */
    @Override
    public String toString() {
        return number;
    }
}
