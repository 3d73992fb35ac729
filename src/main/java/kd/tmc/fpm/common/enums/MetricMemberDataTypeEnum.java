/*
 * Lists the data types a metric member can have and turns them into dropdown items. Each item gets
 * the localized type name as its caption and the stored code as its value. convertComboList builds
 * one item per constant through convertCombo.
 */
package kd.tmc.fpm.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboItem;

/**
 * 度量成员（fpm_member.metricdatatype）的数据类型。
 */
public enum MetricMemberDataTypeEnum {

    MONEY("money", "金额", "MetricMemberDataTypeEnum_0"),
    NUMBER("number", "数值", "MetricMemberDataTypeEnum_1"),
    PERCENT("percent", "百分比", "MetricMemberDataTypeEnum_2");

    private final String value;
    private final String name;
    private final String resKey;

    MetricMemberDataTypeEnum(String value, String name, String resKey) {
        this.value = value;
        this.name = name;
        this.resKey = resKey;
    }

    public String getValue() {
        return value;
    }

    /**
     * 转为下拉项：标题为类型名称，值为编码。
     */
    public static ComboItem convertCombo(MetricMemberDataTypeEnum dataType) {
        ComboItem item = new ComboItem();
        // The caption is looked up from the tmc-fpm-common resources with the Chinese name as
        // fallback, so it follows the current language at the time of the call.
        item.setCaption(new LocaleString(ResManager.loadKDString(dataType.name, dataType.resKey, "tmc-fpm-common")));
        item.setValue(dataType.value);
        return item;
    }

    /**
     * 全部数据类型的下拉项，按定义顺序。
     */
    public static List<ComboItem> convertComboList() {
        // The list is sized to the number of constants and filled in declaration order: money,
        // number, percent.
        List<ComboItem> items = new ArrayList<>(values().length);
        for (MetricMemberDataTypeEnum dataType : values()) {
            items.add(convertCombo(dataType));
        }
        return items;
    }
}
