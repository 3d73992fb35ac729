/*
 * Carries what the detail approval form needs to open, as a JSON-serialisable bean. It holds the
 * summary record and summary row being evaluated, the system, period and currency, the rate table
 * and date, and the summary unit as its text code. It also holds the amount evaluated for the
 * summary row and one DetailInfo per subordinate detail row. Every field, including those of the
 * nested DetailInfo, has a public getter and setter, and both classes keep the implicit
 * no-argument constructor that bean-style JSON mapping relies on.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 打开明细审定表单（fpm_detailamtevaluate）的参数，以 JSON 放在本类全名下。
 */
public class EvaluateAmtDetailParam {

    /**
     * Id of the summary record this evaluation belongs to, matching
     * ApprovedAmountRecord.sumPlanRecordId in meaning.
     */
    private Long sumRecordId;
    /**
     * Comma-separated row ids in the form EvalReportReader.parseIds splits; null or blank text
     * gives an empty list there.
     */
    private String sumReportDataIdStr;
    /**
     * A single stored row id, kept apart from the comma-separated text above.
     */
    private Long sumReportDataStoreId;
    private Long systemId;
    private Long periodId;
    private Long currencyId;
    private Long rateTableId;
    private Date rateDate;
    /**
     * Kept as the AmountUnit number text; AmountUnit.getByNumber turns it back into the enum and
     * gives null for an unknown code.
     */
    private String sumAmtUnit;
    /**
     * Amount for the summary row as a whole; each DetailInfo carries its own evalAmt for its row.
     */
    private BigDecimal evalAmt;
    /**
     * Null until set; one entry per subordinate detail row.
     */
    private List<DetailInfo> detailInfoList;

    public Long getSumRecordId() {
        return sumRecordId;
    }

    public void setSumRecordId(Long sumRecordId) {
        this.sumRecordId = sumRecordId;
    }

    public String getSumReportDataIdStr() {
        return sumReportDataIdStr;
    }

    public void setSumReportDataIdStr(String sumReportDataIdStr) {
        this.sumReportDataIdStr = sumReportDataIdStr;
    }

    public Long getSumReportDataStoreId() {
        return sumReportDataStoreId;
    }

    public void setSumReportDataStoreId(Long sumReportDataStoreId) {
        this.sumReportDataStoreId = sumReportDataStoreId;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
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

    public String getSumAmtUnit() {
        return sumAmtUnit;
    }

    public void setSumAmtUnit(String sumAmtUnit) {
        this.sumAmtUnit = sumAmtUnit;
    }

    public BigDecimal getEvalAmt() {
        return evalAmt;
    }

    public void setEvalAmt(BigDecimal evalAmt) {
        this.evalAmt = evalAmt;
    }

    public List<DetailInfo> getDetailInfoList() {
        return detailInfoList;
    }

    public void setDetailInfoList(List<DetailInfo> detailInfoList) {
        this.detailInfoList = detailInfoList;
    }

    /**
     * 一条明细填报的下级报表数据；没有的可选维度记为 0。
     */
    public static class DetailInfo {

        /**
         * Row id on the report this detail comes from, paired with planReportId and the report
         * number used for display.
         */
        private Long mainReportDataId;
        private Long planReportId;
        private String planReportNumber;
        /**
         * Organization member id; when EvalReportReader reads rows, the organization comes from
         * the report header's reportorg, so all rows of one report share it.
         */
        private Long orgMemberId;
        /**
         * Subject, currency, company and settlement-type ids hold 0 when absent, unlike
         * ReportData, whose values use null for an empty dimension; compare against 0, not null.
         */
        private Long subjectId;
        private Long currencyId;
        private Long companyId;
        private Long settleTypeId;
        /**
         * Three extension slots, the same count as the custom1 to custom3 columns EvalReportReader
         * reads; an unused slot holds 0.
         */
        private Long extMem1Id;
        private Long extMem2Id;
        private Long extMem3Id;
        /**
         * Same role as ReportTemplate.getChildTemplateId: the template used for the detail items
         * of this row.
         */
        private Long childTemplateId;
        /**
         * Reported amount, left unchanged by evaluation.
         */
        private BigDecimal reportAmt;
        private BigDecimal evalAmt;
        /**
         * Kept beside evalAmt so an edited evaluation can be told from the prior one, the same
         * pairing as approvedAmt and originalApprovedAmt in ApprovedAmountAmtDetailInfo.
         */
        private BigDecimal originalEvalAmt;

        public Long getMainReportDataId() {
            return mainReportDataId;
        }

        public void setMainReportDataId(Long mainReportDataId) {
            this.mainReportDataId = mainReportDataId;
        }

        public Long getPlanReportId() {
            return planReportId;
        }

        public void setPlanReportId(Long planReportId) {
            this.planReportId = planReportId;
        }

        public String getPlanReportNumber() {
            return planReportNumber;
        }

        public void setPlanReportNumber(String planReportNumber) {
            this.planReportNumber = planReportNumber;
        }

        public Long getOrgMemberId() {
            return orgMemberId;
        }

        public void setOrgMemberId(Long orgMemberId) {
            this.orgMemberId = orgMemberId;
        }

        public Long getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(Long subjectId) {
            this.subjectId = subjectId;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(Long currencyId) {
            this.currencyId = currencyId;
        }

        public Long getCompanyId() {
            return companyId;
        }

        public void setCompanyId(Long companyId) {
            this.companyId = companyId;
        }

        public Long getSettleTypeId() {
            return settleTypeId;
        }

        public void setSettleTypeId(Long settleTypeId) {
            this.settleTypeId = settleTypeId;
        }

        public Long getExtMem1Id() {
            return extMem1Id;
        }

        public void setExtMem1Id(Long extMem1Id) {
            this.extMem1Id = extMem1Id;
        }

        public Long getExtMem2Id() {
            return extMem2Id;
        }

        public void setExtMem2Id(Long extMem2Id) {
            this.extMem2Id = extMem2Id;
        }

        public Long getExtMem3Id() {
            return extMem3Id;
        }

        public void setExtMem3Id(Long extMem3Id) {
            this.extMem3Id = extMem3Id;
        }

        public Long getChildTemplateId() {
            return childTemplateId;
        }

        public void setChildTemplateId(Long childTemplateId) {
            this.childTemplateId = childTemplateId;
        }

        public BigDecimal getReportAmt() {
            return reportAmt;
        }

        public void setReportAmt(BigDecimal reportAmt) {
            this.reportAmt = reportAmt;
        }

        public BigDecimal getEvalAmt() {
            return evalAmt;
        }

        public void setEvalAmt(BigDecimal evalAmt) {
            this.evalAmt = evalAmt;
        }

        public BigDecimal getOriginalEvalAmt() {
            return originalEvalAmt;
        }

        public void setOriginalEvalAmt(BigDecimal originalEvalAmt) {
            this.originalEvalAmt = originalEvalAmt;
        }
    }
}
