/*
 * Lists the metric types of a member, base and analyse, and maps a stored code back to a type by
 * scanning all constants.
 */
package kd.tmc.fpm.common.enums;

/**
 * 度量成员（fpm_member.metrictype）的度量类型：基础值、分析值。
 */
public enum MetricMemberTypeEnum {

    BASE("base"),
    ANALYSE("analyse");

    private final String code;

    MetricMemberTypeEnum(String code) {
        this.code = code;
    }

    /**
     * 按编码查找，找不到（含 "null"）时返回 null。
     */
    public static MetricMemberTypeEnum getEnumByCode(String code) {
        for (MetricMemberTypeEnum type : values()) {
            // type.code is never null, so a null code returns null instead of throwing.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
