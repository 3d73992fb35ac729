/*
 * Mutable row model for one lower-level report datum awaiting evaluation, together with its nested
 * child rows. All fields are set through plain setters, and nothing is computed or checked here.
 * Rows form a tree through children. level and parentSubjectId record each row's place in that
 * tree, but nothing here keeps them consistent with the actual nesting, so whoever builds the tree
 * must set both.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * 一条待审定的下级报表数据：层级 1 是汇进汇总数据的那条，children 是其下级科目的数据（层级加 1，
 * parentSubjectId 为上级行的科目成员 id）。金额以报表数据自己的单位为单位。
 */
public class WaitApprovedAmountAmtInfoResultDTO {

    private ReportData reportData;
    private Report report;
    /**
     * A primitive int, so it reads 0 until setLevel is called. Real rows start at 1, and each
     * child level is one higher.
     */
    private int level;
    private String fillWay;
    /**
     * A primitive boolean, so it defaults to false when never set.
     */
    private boolean subFormula;
    private Long childTemplateId;
    /**
     * Neither evaluateAmt nor originalEvaluateAmt is derived from the other. Both are null until
     * set, so a caller changing one must set the other itself if they must agree.
     */
    private BigDecimal evaluateAmt;
    private BigDecimal originalEvaluateAmt;
    private String evalAdjustReason;
    private Long fillUser;
    private Long parentSubjectId;
    /**
     * There is no initializer, so a row whose children were never set returns null rather than an
     * empty list, and readers must check for null before walking the tree.
     */
    private List<WaitApprovedAmountAmtInfoResultDTO> children;
    /**
     * Has the same shape as the map returned by ICustomDimSeqService.loadCustomDimSeqMap, which
     * maps a dimension id to its 1-based sequence number.
     */
    private Map<Long, Integer> customDimSeqMap;

    public ReportData getReportData() {
        return reportData;
    }

    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getFillWay() {
        return fillWay;
    }

    public void setFillWay(String fillWay) {
        this.fillWay = fillWay;
    }

    public boolean isSubFormula() {
        return subFormula;
    }

    public void setSubFormula(boolean subFormula) {
        this.subFormula = subFormula;
    }

    public Long getChildTemplateId() {
        return childTemplateId;
    }

    public void setChildTemplateId(Long childTemplateId) {
        this.childTemplateId = childTemplateId;
    }

    public BigDecimal getEvaluateAmt() {
        return evaluateAmt;
    }

    public void setEvaluateAmt(BigDecimal evaluateAmt) {
        this.evaluateAmt = evaluateAmt;
    }

    public BigDecimal getOriginalEvaluateAmt() {
        return originalEvaluateAmt;
    }

    public void setOriginalEvaluateAmt(BigDecimal originalEvaluateAmt) {
        this.originalEvaluateAmt = originalEvaluateAmt;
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

    public Long getParentSubjectId() {
        return parentSubjectId;
    }

    public void setParentSubjectId(Long parentSubjectId) {
        this.parentSubjectId = parentSubjectId;
    }

    public List<WaitApprovedAmountAmtInfoResultDTO> getChildren() {
        return children;
    }

    public void setChildren(List<WaitApprovedAmountAmtInfoResultDTO> children) {
        this.children = children;
    }

    public Map<Long, Integer> getCustomDimSeqMap() {
        return customDimSeqMap;
    }

    public void setCustomDimSeqMap(Map<Long, Integer> customDimSeqMap) {
        this.customDimSeqMap = customDimSeqMap;
    }
}
