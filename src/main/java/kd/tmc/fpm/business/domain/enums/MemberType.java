/*
 * Names where dimension member values come from; BASE_DATA is the only constant, and getByNumber
 * maps stored text back to it.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 维度成员类型：维度成员取值的来源
 */
public enum MemberType {

    /**
     * 基础资料：成员取值为某个基础资料的id
     */
    BASE_DATA("basedata");

    private final String number;

    MemberType(String number) {
        this.number = number;
    }

    /**
     * 按编码取成员类型，未知编码返回null
     */
    public static MemberType getByNumber(String number) {
        for (MemberType type : values()) {
            // equals is called on the constant's own number, so a null argument matches nothing
            // and gets null instead of throwing.
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}
