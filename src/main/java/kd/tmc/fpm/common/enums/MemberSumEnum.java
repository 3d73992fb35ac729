/*
 * Maps the plus roll-up method of a member to its stored code "plus" through getCode.
 */
package kd.tmc.fpm.common.enums;

/**
 * 成员（fpm_member.sumtype）向上级汇总的方式。
 */
public enum MemberSumEnum {

    /** 加 */
    PLUS("plus");

    private final String code;

    MemberSumEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
