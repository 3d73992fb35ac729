package kd.tmc.fpm.common.enums;

/**
 * 消息队列的业务类型。
 */
public enum MQBusinessTypeEnum {

    /** 生成固定频率的资金计划单据 */
    GEN_FIXED_FREQ_REPORT
}
