/*
 * Maps the not-yet-approved status of an income/expense collection bill to its stored code "0"
 * through getCode.
 */
package kd.tmc.fpm.common.enums;

/**
 * 收支采集单（fpm_inoutcollect）的审定状态。
 */
public enum InoutCollectApprovalStatusEnum {

    /** 未审定 */
    NOT_APPROVAL("0");

    private final String code;

    InoutCollectApprovalStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
