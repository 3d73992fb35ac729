/*
 * Carries the approval outcome for one subordinate report row. It records the row and its report,
 * the report number, the approved amount next to the original approved amount, their unit, the
 * adjustment reason, the filler and two flags. It is a plain mutable bean with no logic.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.math.BigDecimal;

import kd.tmc.fpm.business.domain.enums.AmountUnit;

/**
 * 一条下级报表数据的审定结果。
 */
public class ApprovedAmountAmtDetailInfo {

    /**
     * Id of the subordinate row this result belongs to, unlike ApprovedAmountAmtInfo.reportDataId,
     * which is the summary row's own id.
     */
    private Long reportDataId;
    private Long reportId;
    /**
     * Report number kept as text beside reportId, so it can be shown without loading the report.
     */
    private String planReportNumber;
    private BigDecimal approvedAmt;
    /**
     * Kept beside approvedAmt so the amount before this approval is still known after approvedAmt
     * changes.
     */
    private BigDecimal originalApprovedAmt;
    private AmountUnit amountUnit;
    private String evalAdjustReason;
    private Long fillUser;
    /**
     * Primitive flags default to false, so an entry whose flags were never set reads false for
     * both approved and evalDetail.
     */
    private boolean approved;
    private boolean evalDetail;

    public Long getReportDataId() {
        return reportDataId;
    }

    public void setReportDataId(Long reportDataId) {
        this.reportDataId = reportDataId;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getPlanReportNumber() {
        return planReportNumber;
    }

    public void setPlanReportNumber(String planReportNumber) {
        this.planReportNumber = planReportNumber;
    }

    public BigDecimal getApprovedAmt() {
        return approvedAmt;
    }

    public void setApprovedAmt(BigDecimal approvedAmt) {
        this.approvedAmt = approvedAmt;
    }

    public BigDecimal getOriginalApprovedAmt() {
        return originalApprovedAmt;
    }

    public void setOriginalApprovedAmt(BigDecimal originalApprovedAmt) {
        this.originalApprovedAmt = originalApprovedAmt;
    }

    public AmountUnit getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(AmountUnit amountUnit) {
        this.amountUnit = amountUnit;
    }

    public String getEvalAdjustReason() {
        return evalAdjustReason;
    }

    public void setEvalAdjustReason(String evalAdjustReason) {
        this.evalAdjustReason = evalAdjustReason;
    }

    public Long getFillUser() {
        return fillUser;
    }

    public void setFillUser(Long fillUser) {
        this.fillUser = fillUser;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isEvalDetail() {
        return evalDetail;
    }

    public void setEvalDetail(boolean evalDetail) {
        this.evalDetail = evalDetail;
    }
}
