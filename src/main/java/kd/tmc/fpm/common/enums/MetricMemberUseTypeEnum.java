/*
 * Lists the uses of a metric member: select, analyse and forecast. convertCombo turns one use into
 * a dropdown item, with the localized name as caption and the stored code as value.
 */
package kd.tmc.fpm.common.enums;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboItem;

/**
 * 度量成员（fpm_member.metricuse）的用途：选取值、分析值，现金流预测只用预测值。
 */
public enum MetricMemberUseTypeEnum {

    SELECT("select", "选取值", "MetricMemberUseTypeEnum_0"),
    ANALYSE("analyse", "分析值", "MetricMemberUseTypeEnum_1"),
    FORECAST("forecast", "预测值", "MetricMemberUseTypeEnum_2");

    private final String value;
    private final String name;
    private final String resKey;

    MetricMemberUseTypeEnum(String value, String name, String resKey) {
        this.value = value;
        this.name = name;
        this.resKey = resKey;
    }

    public String getValue() {
        return value;
    }

    /**
     * 转为下拉项：标题为用途名称，值为编码。
     */
    public static ComboItem convertCombo(MetricMemberUseTypeEnum useType) {
        ComboItem item = new ComboItem();
        // The caption text comes from the tmc-fpm-common resources under resKey, with the Chinese
        // name as fallback, and is resolved at call time.
        item.setCaption(new LocaleString(ResManager.loadKDString(useType.name, useType.resKey, "tmc-fpm-common")));
        item.setValue(useType.value);
        return item;
    }
}
