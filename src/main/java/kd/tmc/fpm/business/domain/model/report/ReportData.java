/*
 * Holds one report row as parallel lists plus the amount unit and reported amount. dimList gives
 * the template dimensions in order, and dimValList gives the member id at the same index.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.math.BigDecimal;
import java.util.List;

import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;

/**
 * 报表的一条数据：模板维度与其取值（成员 id，空为 null）一一对应，及上报金额。
 */
public class ReportData {

    private Long id;
    private Long reportId;
    private List<TemplateDim> dimList;
    private List<Object> dimValList;
    private AmountUnit amountUnit;
    private BigDecimal reportPlanAmt;

    /**
     * 第一个该类型维度的取值；没有该维度或取值为空时返回 defaultVal。
     */
    public Object getDimValByDimType(DimensionType dimType, Object defaultVal) {
        // Walks both lists by index, so dimValList must be at least as long as dimList. The first
        // dimension of the requested type decides, which matters for CUSTOM, where a template may
        // hold several. Example: dims [ORG, CUSTOM, CUSTOM] with values [7, null, 9], asked for
        // CUSTOM, give defaultVal, not 9.
        for (int i = 0; i < dimList.size(); i++) {
            if (dimList.get(i).getDimType() == dimType) {
                Object val = dimValList.get(i);
                return val == null ? defaultVal : val;
            }
        }
        return defaultVal;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public List<TemplateDim> getDimList() {
        return dimList;
    }

    public void setDimList(List<TemplateDim> dimList) {
        this.dimList = dimList;
    }

    public List<Object> getDimValList() {
        return dimValList;
    }

    public void setDimValList(List<Object> dimValList) {
        this.dimValList = dimValList;
    }

    public AmountUnit getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(AmountUnit amountUnit) {
        this.amountUnit = amountUnit;
    }

    public BigDecimal getReportPlanAmt() {
        return reportPlanAmt;
    }

    public void setReportPlanAmt(BigDecimal reportPlanAmt) {
        this.reportPlanAmt = reportPlanAmt;
    }
}
