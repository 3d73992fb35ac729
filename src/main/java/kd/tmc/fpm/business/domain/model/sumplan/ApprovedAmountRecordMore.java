/*
 * Bundles the loaded pieces so the approval form receives them as a single object. The
 * custom-dimension sequence map is what EvalReportReader needs to choose a custom column, and the
 * currency map tells which subordinate currencies were rolled into each summary currency.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.model.report.EvalReportData;
import kd.tmc.fpm.business.domain.model.report.Report;

/**
 * 打开审定表单所需的全部数据：审定记录、汇总表、待审定的汇总数据、下级报表组织、
 * 各汇总币种汇入的币种（币种成员 id），以及体系自定义维度的序号（维度 id 到序号）。
 */
public class ApprovedAmountRecordMore {

    private ApprovedAmountRecord record;
    private Report sumPlanReport;
    /**
     * Summary rows as EvalReportData; their id lists can be split with EvalReportReader.parseIds
     * to reach the subordinate rows.
     */
    private List<EvalReportData> reportDataList;
    private List<Long> allSubOrgIds;
    /**
     * Keyed by a summary currency member id; a currency with no entry gives null from get, so
     * check before iterating.
     */
    private Map<Long, List<Long>> currencyListMap;
    /**
     * Pass this map to the EvalReportReader constructor; a custom dimension missing from it reads
     * as a null value rather than a guessed column.
     */
    private Map<Long, Integer> customDimSeqMap;

    public ApprovedAmountRecord getRecord() {
        return record;
    }

    public void setRecord(ApprovedAmountRecord record) {
        this.record = record;
    }

    public Report getSumPlanReport() {
        return sumPlanReport;
    }

    public void setSumPlanReport(Report sumPlanReport) {
        this.sumPlanReport = sumPlanReport;
    }

    public List<EvalReportData> getReportDataList() {
        return reportDataList;
    }

    public void setReportDataList(List<EvalReportData> reportDataList) {
        this.reportDataList = reportDataList;
    }

    public List<Long> getAllSubOrgIds() {
        return allSubOrgIds;
    }

    public void setAllSubOrgIds(List<Long> allSubOrgIds) {
        this.allSubOrgIds = allSubOrgIds;
    }

    public Map<Long, List<Long>> getCurrencyListMap() {
        return currencyListMap;
    }

    public void setCurrencyListMap(Map<Long, List<Long>> currencyListMap) {
        this.currencyListMap = currencyListMap;
    }

    public Map<Long, Integer> getCustomDimSeqMap() {
        return customDimSeqMap;
    }

    public void setCustomDimSeqMap(Map<Long, Integer> customDimSeqMap) {
        this.customDimSeqMap = customDimSeqMap;
    }
}
