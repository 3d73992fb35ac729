/*
 * Extends ReportData with the summary-row values the approval screen needs. These are the id
 * approvals are recorded under, the comma-separated ids of the subordinate rows summed into it,
 * and the original planned amount.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.math.BigDecimal;

/**
 * 汇总表上待审定的一条数据：它自己的 id（审定按它记），汇进它的下级报表数据 id，及原计划金额。
 */
public class EvalReportData extends ReportData {

    private Long approvalReportDataId;
    /** 汇进来的下级报表数据 id，逗号分隔 */
    private String reportDataIdStr;
    private BigDecimal originalPlanAmt;

    public Long getApprovalReportDataId() {
        return approvalReportDataId;
    }

    public void setApprovalReportDataId(Long approvalReportDataId) {
        this.approvalReportDataId = approvalReportDataId;
    }

    public String getReportDataIdStr() {
        return reportDataIdStr;
    }

    public void setReportDataIdStr(String reportDataIdStr) {
        this.reportDataIdStr = reportDataIdStr;
    }

    public BigDecimal getOriginalPlanAmt() {
        return originalPlanAmt;
    }

    public void setOriginalPlanAmt(BigDecimal originalPlanAmt) {
        this.originalPlanAmt = originalPlanAmt;
    }
}
