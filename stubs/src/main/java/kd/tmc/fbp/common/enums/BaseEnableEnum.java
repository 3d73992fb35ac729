/*
 * 替身（stand-in）：资金云公共库的启用状态枚举，值与 enable 字段的存储值相同。
 */
package kd.tmc.fbp.common.enums;

public enum BaseEnableEnum {
    ENABLE("1"),
    DISABLE("0");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
