/*
 * Models one approval record as a header plus per-summary-row results. The header ties the record
 * to a system, a summary-plan record, a summary type, member, orgReportType, orgReportPeriod and
 * an exchange-rate table and date. The nested amounts are read in amountUnit. It is a plain bean:
 * nothing here validates, converts or fills in defaults.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.util.Date;
import java.util.List;

import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.SumPlanSumType;

/**
 * 一次汇总的审定记录（fpm_approvedamount）：表头及各汇总数据的审定结果，金额以 amountUnit 为单位。
 */
public class ApprovedAmountRecord {

    private String number;
    private Long systemId;
    private Long sumPlanRecordId;
    /**
     * Kept under the name summaryt; holds the SumPlanSumType, whose number is direct or all.
     */
    private SumPlanSumType summaryt;
    private Long member;
    private Long orgReportType;
    private Long orgReportPeriod;
    /**
     * Rate table and date are stored together; EvaluateAmtParam and EvaluateAmtDetailParam carry
     * the same pair as rateTableId and rateDate.
     */
    private Long exRateTable;
    private Date exRateDate;
    /**
     * AmountUnit.convert maps this to the common AmountUnitEnum and gives null while it is unset.
     */
    private AmountUnit amountUnit;
    /**
     * Null until set; each entry covers one summary row and its subordinate details.
     */
    private List<ApprovedAmountAmtInfo> amountAmtInfoList;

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

    public Long getSumPlanRecordId() {
        return sumPlanRecordId;
    }

    public void setSumPlanRecordId(Long sumPlanRecordId) {
        this.sumPlanRecordId = sumPlanRecordId;
    }

    public SumPlanSumType getSummaryt() {
        return summaryt;
    }

    public void setSummaryt(SumPlanSumType summaryt) {
        this.summaryt = summaryt;
    }

    public Long getMember() {
        return member;
    }

    public void setMember(Long member) {
        this.member = member;
    }

    public Long getOrgReportType() {
        return orgReportType;
    }

    public void setOrgReportType(Long orgReportType) {
        this.orgReportType = orgReportType;
    }

    public Long getOrgReportPeriod() {
        return orgReportPeriod;
    }

    public void setOrgReportPeriod(Long orgReportPeriod) {
        this.orgReportPeriod = orgReportPeriod;
    }

    public Long getExRateTable() {
        return exRateTable;
    }

    public void setExRateTable(Long exRateTable) {
        this.exRateTable = exRateTable;
    }

    public Date getExRateDate() {
        return exRateDate;
    }

    public void setExRateDate(Date exRateDate) {
        this.exRateDate = exRateDate;
    }

    public AmountUnit getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(AmountUnit amountUnit) {
        this.amountUnit = amountUnit;
    }

    public List<ApprovedAmountAmtInfo> getAmountAmtInfoList() {
        return amountAmtInfoList;
    }

    public void setAmountAmtInfoList(List<ApprovedAmountAmtInfo> amountAmtInfoList) {
        this.amountAmtInfoList = amountAmtInfoList;
    }
}
