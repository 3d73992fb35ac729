/*
 * 共享库 kd.tmc.fbp 的替身（stand-in）：启用状态枚举，值与 enable 字段的存储值相同。
 */
package kd.tmc.fbp.common.enums;

public enum BaseEnableEnum {
    ENABLE("1");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
