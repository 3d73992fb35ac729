/*
 * Carries what the approval form needs to open, as a JSON-serialisable bean with a public getter
 * and setter per field. It identifies the record number, system, summary type, summary
 * organization, report type and period, rate table and date, and amount unit. It also carries the
 * summary record, the report being evaluated and the ids of the rows to evaluate. Summary type and
 * unit are plain strings, so they go through their enums' getByNumber to become typed values.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.util.Date;
import java.util.List;

/**
 * 打开审定表单（fpm_evaluateamt）的参数，以 JSON 放在本类全名下。
 */
public class EvaluateAmtParam {

    private String number;
    private Long systemId;
    /**
     * Summary type as text; SumPlanSumType numbers direct and all fit here, and its toString also
     * yields the number.
     */
    private String sumType;
    private Long sumReportOrgId;
    private Long reportTypeId;
    private Long reportPeriodId;
    /**
     * Rate table and date travel together, as in ApprovedAmountRecord and EvaluateAmtDetailParam.
     */
    private Long rateTableId;
    private Date rateDate;
    /**
     * Amount unit as its AmountUnit number text; AmountUnit.getByNumber gives null for an unknown
     * code.
     */
    private String amtUnit;
    private String evaluateCell;
    /**
     * Summary record id, the same meaning as EvaluateAmtDetailParam.sumRecordId.
     */
    private Long sumRecordId;
    private String evaluateReport;
    private Long evaluateReportId;
    /**
     * Row ids to evaluate; EvalReportReader.loadReportsByDataIds returns no reports for an empty
     * collection and cannot take null.
     */
    private List<Long> reportDataIdList;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public String getSumType() {
        return sumType;
    }

    public void setSumType(String sumType) {
        this.sumType = sumType;
    }

    public Long getSumReportOrgId() {
        return sumReportOrgId;
    }

    public void setSumReportOrgId(Long sumReportOrgId) {
        this.sumReportOrgId = sumReportOrgId;
    }

    public Long getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(Long reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public Long getReportPeriodId() {
        return reportPeriodId;
    }

    public void setReportPeriodId(Long reportPeriodId) {
        this.reportPeriodId = reportPeriodId;
    }

    public Long getRateTableId() {
        return rateTableId;
    }

    public void setRateTableId(Long rateTableId) {
        this.rateTableId = rateTableId;
    }

    public Date getRateDate() {
        return rateDate;
    }

    public void setRateDate(Date rateDate) {
        this.rateDate = rateDate;
    }

    public String getAmtUnit() {
        return amtUnit;
    }

    public void setAmtUnit(String amtUnit) {
        this.amtUnit = amtUnit;
    }

    public String getEvaluateCell() {
        return evaluateCell;
    }

    public void setEvaluateCell(String evaluateCell) {
        this.evaluateCell = evaluateCell;
    }

    public Long getSumRecordId() {
        return sumRecordId;
    }

    public void setSumRecordId(Long sumRecordId) {
        this.sumRecordId = sumRecordId;
    }

    public String getEvaluateReport() {
        return evaluateReport;
    }

    public void setEvaluateReport(String evaluateReport) {
        this.evaluateReport = evaluateReport;
    }

    public Long getEvaluateReportId() {
        return evaluateReportId;
    }

    public void setEvaluateReportId(Long evaluateReportId) {
        this.evaluateReportId = evaluateReportId;
    }

    public List<Long> getReportDataIdList() {
        return reportDataIdList;
    }

    public void setReportDataIdList(List<Long> reportDataIdList) {
        this.reportDataIdList = reportDataIdList;
    }
}
