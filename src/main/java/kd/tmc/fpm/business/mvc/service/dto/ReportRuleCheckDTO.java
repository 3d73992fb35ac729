/*
 * Immutable carrier for the report-rule check of one bill. The constructor sets all seven fields
 * once, and each getter only returns its field.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 一张单据的报表规则校验：要校验的规则和被校验的数据
 */
public class ReportRuleCheckDTO {

    /**
     * 被校验单据的id
     */
    private final Long billId;
    /**
     * 编报组织名称
     */
    private final String reportOrgName;
    /**
     * 编报期间名称
     */
    private final String reportPeriodName;
    /**
     * 报表规则（fpm_reportrule的number、name、controltype、expression）
     */
    private final List<DynamicObject> rules;
    /**
     * 报表数据：科目编码 -> 金额
     */
    private final Map<String, BigDecimal> reportData;
    /**
     * 是否为提交前校验：是则强控规则不通过时中止操作
     */
    private final boolean submit;
    /**
     * 全部通过时是否提示成功
     */
    private final boolean showSuccess;

    /**
     * There are no checks here. Every argument, null included, is stored as passed. The rules list
     * and the reportData map stay shared with the caller, so changes made on either side show up
     * on both.
     */
    public ReportRuleCheckDTO(Long billId, String reportOrgName, String reportPeriodName, List<DynamicObject> rules,
            Map<String, BigDecimal> reportData, boolean submit, boolean showSuccess) {
        this.billId = billId;
        this.reportOrgName = reportOrgName;
        this.reportPeriodName = reportPeriodName;
        this.rules = rules;
        this.reportData = reportData;
        this.submit = submit;
        this.showSuccess = showSuccess;
    }

    public Long getBillId() {
        return billId;
    }

    public String getReportOrgName() {
        return reportOrgName;
    }

    public String getReportPeriodName() {
        return reportPeriodName;
    }

    public List<DynamicObject> getRules() {
        return rules;
    }

    public Map<String, BigDecimal> getReportData() {
        return reportData;
    }

    public boolean isSubmit() {
        return submit;
    }

    public boolean isShowSuccess() {
        return showSuccess;
    }
}
