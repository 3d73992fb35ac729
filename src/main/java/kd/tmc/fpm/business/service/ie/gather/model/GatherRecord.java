/*
 * Immutable, serializable record of how one source bill entry was gathered. The constructor sets
 * all five fields, and the getters only return them.
 */
package kd.tmc.fpm.business.service.ie.gather.model;

import java.io.Serializable;

/**
 * 采集记录：一张来源单据（分录）被采集的执行情况，序列化后存入采集日志的opdetail_tag
 */
public class GatherRecord implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored serialized records readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 来源单据编号
     */
    private final String sourceNumber;
    /**
     * 来源单据id
     */
    private final Long sourceBillId;
    /**
     * 来源单据分录id
     */
    private final Long sourceEntryId;
    /**
     * 执行详情
     */
    private final String execDetail;
    /**
     * 执行结果
     */
    private final String executeResult;

    /**
     * There is no validation, so any field, ids included, may be null.
     */
    public GatherRecord(String sourceNumber, Long sourceBillId, Long sourceEntryId, String execDetail,
            String executeResult) {
        this.sourceNumber = sourceNumber;
        this.sourceBillId = sourceBillId;
        this.sourceEntryId = sourceEntryId;
        this.execDetail = execDetail;
        this.executeResult = executeResult;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public Long getSourceEntryId() {
        return sourceEntryId;
    }

    public String getExecDetail() {
        return execDetail;
    }

    public String getExecuteResult() {
        return executeResult;
    }
}
