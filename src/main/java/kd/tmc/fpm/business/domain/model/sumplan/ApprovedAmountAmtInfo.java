/*
 * Groups one summary row's approval: the summary row's id, the comma-separated ids of the rows
 * summed into it, the approved total and one detail per subordinate row. ApprovedAmountRecord
 * holds a list of these.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.math.BigDecimal;
import java.util.List;

/**
 * 一条汇总数据的审定结果及其下级数据的审定明细。reportDataId 是汇总数据自己的 id。
 */
public class ApprovedAmountAmtInfo {

    private Long reportDataId;
    /**
     * Same comma-separated form as EvalReportData.reportDataIdStr, which EvalReportReader.parseIds
     * splits into ids.
     */
    private String reportDataIdStr;
    private BigDecimal approvedAmt;
    /**
     * Starts null rather than empty, so set it or guard against null before iterating.
     */
    private List<ApprovedAmountAmtDetailInfo> amtDetailInfoList;

    public Long getReportDataId() {
        return reportDataId;
    }

    public void setReportDataId(Long reportDataId) {
        this.reportDataId = reportDataId;
    }

    public String getReportDataIdStr() {
        return reportDataIdStr;
    }

    public void setReportDataIdStr(String reportDataIdStr) {
        this.reportDataIdStr = reportDataIdStr;
    }

    public BigDecimal getApprovedAmt() {
        return approvedAmt;
    }

    public void setApprovedAmt(BigDecimal approvedAmt) {
        this.approvedAmt = approvedAmt;
    }

    public List<ApprovedAmountAmtDetailInfo> getAmtDetailInfoList() {
        return amtDetailInfoList;
    }

    public void setAmtDetailInfoList(List<ApprovedAmountAmtDetailInfo> amtDetailInfoList) {
        this.amtDetailInfoList = amtDetailInfoList;
    }
}
