/*
 * Gives coded enums a shared number getter and a lookup that scans one enum class's constants for
 * a matching number.
 */
package kd.tmc.fpm.business.domain.enums;

import java.util.Objects;

/**
 * 带编码的类型枚举：编码即存储与下拉框里的值。
 */
public interface ITypeEnum {

    String getNumber();

    /**
     * 按编码在给定枚举类里查找，找不到（含编码为空）时返回 null。
     */
    static ITypeEnum getByNumber(String number, Class<? extends ITypeEnum> clazz) {
        // clazz must be an enum class, since getEnumConstants gives null otherwise; the first
        // constant in declaration order with an equal number wins.
        for (ITypeEnum type : clazz.getEnumConstants()) {
            if (Objects.equals(type.getNumber(), number)) {
                return type;
            }
        }
        return null;
    }
}
