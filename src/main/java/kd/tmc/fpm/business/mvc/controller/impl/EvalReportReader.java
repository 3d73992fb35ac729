/*
 * Reads stored plan reports into Report and ReportData objects for approval. Static helpers find
 * the reports that own given row ids, split comma-separated id text and read references as
 * nullable Longs. An instance, built with the custom-dimension sequence map, turns a report header
 * into a Report and fills rows one at a time. fill takes the ReportTemplate from that Report, so a
 * row's values line up with the dimension list. Templates are cached per id for the instance's
 * lifetime.
 */
package kd.tmc.fpm.business.mvc.controller.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ITypeEnum;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;

/**
 * 把存储的计划报表（fpm_report，数据在分录 entryentity）和模板（fpm_template，维度在分录 dimentry）
 * 读成领域对象。报表数据行按维度类型各有一列成员：期间 period、科目 subject、币种 currency、公司 company、
 * 结算方式 settletype、自定义维度 custom1..custom3（按体系自定义维度序号）；组织取表头 reportorg。
 */
class EvalReportReader {

    /** 自定义维度 id 到序号 */
    private final Map<Long, Integer> customDimSeqMap;

    /**
     * Per-instance cache keyed by template id; a template changed in storage after this instance
     * first read it is not reread.
     */
    private final Map<Long, ReportTemplate> templateCache = new HashMap<>(4);

    EvalReportReader(Map<Long, Integer> customDimSeqMap) {
        this.customDimSeqMap = customDimSeqMap;
    }

    /**
     * 含有给定数据 id 的报表，按报表 id 排序。
     */
    static List<DynamicObject> loadReportsByDataIds(Collection<Long> dataIds) {
        // Returns early so an empty in filter is never sent to the query.
        if (dataIds.isEmpty()) {
            return Collections.emptyList();
        }
        QFilter filter = new QFilter("entryentity.id", "in", dataIds);
        // A report with several matching rows yields its key once per row, so distinct keeps each
        // report id once before loading.
        Object[] pks = QueryServiceHelper.queryPrimaryKeys("fpm_report", filter.toArray(), "id", -1).stream()
                .distinct().toArray();
        // Loads full objects including their entry rows, which fill and sameDimsExceptSubject then
        // read.
        return Arrays.asList(BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType("fpm_report")));
    }

    /**
     * 逗号分隔的 id 文本拆成 id 列表；空文本得到空列表。
     */
    static List<Long> parseIds(String idStr) {
        if (idStr == null || idStr.trim().isEmpty()) {
            return Collections.emptyList();
        }
        // Example: " 12, ,34 " splits into " 12", " " and "34 ", trims them, drops the blank and
        // yields [12, 34]; a non-numeric part makes Long.valueOf throw NumberFormatException.
        return Arrays.stream(idStr.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(Long::valueOf).collect(Collectors.toList());
    }

    /**
     * 引用字段的主键，空引用为 null。
     */
    static Long refId(DynamicObject obj, String field) {
        // Treats 0 as an empty reference, so 0 maps to null and any other value is boxed.
        long id = obj.getLong(field);
        return id == 0L ? null : id;
    }

    Report toReport(DynamicObject report) {
        // The template comes from the report's template reference and goes through the per-id
        // cache.
        return new Report(report.getString("billno"), toTemplate(report.getDynamicObject("template")));
    }

    /**
     * 用报表的一行数据填好 data：id、报表 id、模板维度及其取值、金额单位、上报金额。
     */
    <T extends ReportData> T fill(T data, DynamicObject report, DynamicObject row, ReportTemplate template) {
        // The casts assume both primary keys are Long values.
        data.setId((Long) row.getPkValue());
        data.setReportId((Long) report.getPkValue());
        // The template's list is shared, not copied, so values built next follow the same index
        // order.
        data.setDimList(template.getAllTemplateDim());
        // One value per template dimension in the same order, which keeps index lookups in
        // ReportData.getDimValByDimType valid.
        data.setDimValList(template.getAllTemplateDim().stream()
                .map(dim -> dimValue(report, row, dim)).collect(Collectors.toList()));
        // An unknown or empty unit code gives a null unit.
        data.setAmountUnit(AmountUnit.getByNumber(report.getString("amountunit")));
        data.setReportPlanAmt(row.getBigDecimal("reportamt"));
        return data;
    }

    /**
     * 两行数据除科目外的维度取值是否都相同。
     */
    static boolean sameDimsExceptSubject(DynamicObject row, DynamicObject other) {
        // Subject and the header organization are left out. Two rows with period 5, currency 8 and
        // equal other columns compare equal even when one has subject 1 and the other subject 2;
        // refId makes 0 and empty both read as null.
        for (String field : new String[]{"period", "currency", "company", "settletype", "custom1", "custom2", "custom3"}) {
            if (!Objects.equals(refId(row, field), refId(other, field))) {
                return false;
            }
        }
        return true;
    }

    private Object dimValue(DynamicObject report, DynamicObject row, TemplateDim dim) {
        switch (dim.getDimType()) {
            // The organization comes from the report header, so every row of a report gets the
            // same org value.
            case ORG:
                return refId(report, "reportorg");
            case PERIOD:
                return refId(row, "period");
            case SUBJECT:
                return refId(row, "subject");
            case CURRENCY:
                return refId(row, "currency");
            case COMPANY:
                return refId(row, "company");
            case SETTLEMENT_TYPE:
                return refId(row, "settletype");
            // Reached for CUSTOM, the one type the cases above do not handle: the dimension id
            // looks up its sequence, so sequence 2 reads column custom2. A dimension missing from
            // the map yields null.
            default:
                Integer seq = customDimSeqMap.get(dim.getDimensionId());
                return seq == null ? null : refId(row, "custom" + seq);
        }
    }

    /**
     * 模板的维度按分录顺序；维度类型认不出的（如指标）不在其中。
     */
    private ReportTemplate toTemplate(DynamicObject template) {
        Long templateId = (Long) template.getPkValue();
        // Builds the dimension list only on the first request for a template id; later calls
        // return that same ReportTemplate even when given another object with the same id.
        return templateCache.computeIfAbsent(templateId, id -> {
            List<TemplateDim> dims = new ArrayList<>(8);
            for (DynamicObject dimRow : template.getDynamicObjectCollection("dimentry")) {
                DynamicObject dimension = dimRow.getDynamicObject("dimension");
                // A basedata code that no DimensionType carries gives null, so that dimension is
                // dropped and the list keeps only recognised dimensions in entry order.
                DimensionType type = (DimensionType) ITypeEnum.getByNumber(dimension.getString("basedata"), DimensionType.class);
                if (type != null) {
                    dims.add(new TemplateDim((Long) dimension.getPkValue(), dimension.getString("name"), type,
                            dimRow.getBoolean("isdetaildim")));
                }
            }
            // The child template reference goes through refId, so an empty reference becomes null.
            return new ReportTemplate(refId(template, "childtemplate"), dims);
        });
    }
}
