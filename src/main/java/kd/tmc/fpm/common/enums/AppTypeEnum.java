/*
 * Names the two applications, pairing each app code with the numeric app type stored on systems,
 * and getByCode finds the constant for a code by scanning values.
 */
package kd.tmc.fpm.common.enums;

/**
 * 应用类型：资金计划（fpm）与现金流预测（cff）。
 * code 为应用标识，value 为体系（fpm_bodysysmanage.apptypevalue）上记录的应用类型值。
 */
public enum AppTypeEnum {

    FPM("fpm", 1),
    CFF("cff", 2);

    private final String code;
    private final int value;

    AppTypeEnum(String code, int value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    /**
     * 按应用标识查找，找不到时返回 null。
     */
    public static AppTypeEnum getByCode(String code) {
        for (AppTypeEnum type : values()) {
            // type.code is never null, so a null or unknown code falls through to null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
