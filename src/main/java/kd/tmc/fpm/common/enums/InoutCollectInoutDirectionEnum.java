/*
 * Maps the two income/expense directions of a collection bill to the codes "in" and "out" through
 * getCode.
 */
package kd.tmc.fpm.common.enums;

/**
 * 收支采集单（fpm_inoutcollect）的收支方向。
 */
public enum InoutCollectInoutDirectionEnum {

    /** 流入 */
    IN("in"),
    /** 流出 */
    OUT("out");

    private final String code;

    InoutCollectInoutDirectionEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
