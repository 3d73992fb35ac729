/*
 * Builds two fixed maps from dimension type code to column name on the evaluate-amount form, one
 * for summary rows with prefix entry_ and one for detail rows with prefix eval_. Both come from
 * dimTypeFieldMap, so they always hold the same keys in the same order.
 */
package kd.tmc.fpm.common.property;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.tmc.fpm.business.domain.enums.DimensionType;

/**
 * 审定金额表单（fpm_evaluateamt）的字段：维度类型编码到汇总行、明细行维度列的对照。
 * 自定义维度的键是自定义维度编码加下划线加其在体系里的序号（custom_1 ...）。
 */
public class EvaluateAmtProp {

    /** 汇总分录（entryentity）的维度列 */
    public static final Map<String, String> SUM_ENTRY_DIM_TYPE_FIELD_MAP = dimTypeFieldMap("entry_");

    /** 明细子分录（subentryentity）的维度列 */
    public static final Map<String, String> EVAL_ENTRY_DIM_TYPE_FIELD_MAP = dimTypeFieldMap("eval_");

    private EvaluateAmtProp() {
    }

    /**
     * Uses a LinkedHashMap, so iterating the map follows this insertion order: org, period,
     * subject, currency, company, settlement type, then the custom slots.
     */
    private static Map<String, String> dimTypeFieldMap(String prefix) {
        Map<String, String> map = new LinkedHashMap<>(16);
        map.put(DimensionType.ORG.getNumber(), prefix + "reportorg");
        map.put(DimensionType.PERIOD.getNumber(), prefix + "period");
        map.put(DimensionType.SUBJECT.getNumber(), prefix + "subject");
        map.put(DimensionType.CURRENCY.getNumber(), prefix + "currency");
        map.put(DimensionType.COMPANY.getNumber(), prefix + "company");
        map.put(DimensionType.SETTLEMENT_TYPE.getNumber(), prefix + "settletype");
        // Each custom key is the custom dimension code followed by _1, _2 or _3. Only three custom
        // slots exist, so a fourth custom dimension has no column.
        String custom = DimensionType.CUSTOM.getNumber() + "_";
        map.put(custom + 1, prefix + "otheroptionaldim");
        map.put(custom + 2, prefix + "otheroptionaldim2");
        map.put(custom + 3, prefix + "otheroptionaldim3");
        // Wrapped as unmodifiable so callers cannot change these shared static maps.
        return Collections.unmodifiableMap(map);
    }
}
