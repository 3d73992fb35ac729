/*
 * Checks the metric list, which lists fpm_member, and the metric form opened from it. Each test
 * reloads fixture data, logs in and opens the list, which shows only metric members of the chosen
 * system and caches that system. The cache drives new member numbering, form defaults and the
 * formula editor. Other tests cover how metric type narrows the form's options, a save limit on
 * non-preset metrics, panel locking, disabling, and the cff variant that shows forecast metrics.
 */
package kd.tmc.fpm.formplugin.dimmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tmc.fpm.Views.lastLine;
import static kd.tmc.fpm.Views.sortedIds;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.host.FormView;
import kd.bos.stub.host.ListView;

/**
 * 度量列表（fpm_metricmemberlist，列出 fpm_member）与度量表单（fpm_member）
 */
class MetricMemberTest {

    /**
     * Opens with fpm_metricmemberlist as the form and fpm_member as the listed bill.
     */
    static ListView open(long userId, String appId) {
        Driver.reset();
        Driver.loadData("metrics/data.json");
        Driver.login(userId, appId);
        ListShowParameter p = new ListShowParameter();
        p.setFormId("fpm_metricmemberlist");
        p.setBillFormId("fpm_member");
        return (ListView) Driver.open(p);
    }

    /** 点新增，返回打开的度量表单 */
    static FormView add(ListView v) {
        v.itemClick("btn_addmember");
        // Returns null when the click opened no form, as happens when no system is chosen.
        return v.lastChild();
    }

    static String items(FormView f, String key) {
        return ((ComboEdit) f.getControl(key)).getComboItems().toString();
    }

    static boolean must(FormView f, String key) {
        return ((FieldEdit) f.getControl(key)).isMustInput();
    }

    /**
     * Counts every metric-type member of the system, preset ones included.
     */
    static int count(long systemId) {
        return QueryServiceHelper.query("fpm_member", "id", new QFilter[]{new QFilter("bodysystem", "=", systemId),
            new QFilter("dimtype", "=", "metric")}).size();
    }

    @Test
    void listShowsTheMetricsOfTheChosenSystem() {
        assertEquals("[]", sortedIds(open(2L, "fpm")));
        ListView v = open(1L, "fpm");
        // 默认体系 101：只有度量成员，不含预测
        assertEquals("[311, 312, 313]", sortedIds(v));
        // The chosen system is cached as a string under bodysystem.id.
        assertEquals("101", v.getPageCache().get("bodysystem.id"));
        v.search("bodysystem.name", 102L);
        assertEquals("[321]", sortedIds(v));
        // 过滤方案切换后体系列默认为缓存的体系
        v.switchFilterMode(1);
        // After a filter mode switch the system column defaults to the cached 102, and the rows
        // stay those of 102.
        assertEquals("102", ((CommonFilterColumn) v.getFilterColumns().get(0)).getDefaultValue());
        assertEquals("[321]", sortedIds(v));
    }

    @Test
    void addMemberNumbersTheNextMetric() {
        ListView v = open(2L, "fpm");
        assertNull(add(v));
        assertEquals("[tip] 请选择体系", lastLine());
        v = open(1L, "fpm");
        FormView f = add(v);
        // The next number is cached on the list page as well as set on the form.
        assertEquals("M013", v.getPageCache().get("MetricNumber"));
        // A new metric is prefilled with the cached system 101, dimension 203, data type money and
        // dimtype metric.
        assertEquals("M013 101 203 money metric", f.getModel().getValue("number") + " "
                + f.getModel().getValue("bodysystem.id") + " " + f.getModel().getValue("dimension.id") + " "
                + f.getModel().getValue("metricdatatype") + " " + f.getModel().getValue("dimtype"));
        assertEquals("[select:选取值, analyse:分析值]", items(f, "metricuse"));
        v.search("bodysystem.name", 102L);
        add(v);
        // Switching to system 102 numbers the next metric within that system.
        assertEquals("M100", v.getPageCache().get("MetricNumber"));
    }

    @Test
    void metricTypeNarrowsTheOptions() {
        FormView f = add(open(1L, "fpm"));
        f.setValue("computeformula", "a+b");
        f.setValue("metrictype", "base");
        // Type base keeps only analyse and money, clears the formula and makes it optional.
        assertEquals("[analyse:分析值] [money:金额] false", items(f, "metricuse") + " "
                + items(f, "metricdatatype") + " " + must(f, "computeformula"));
        assertEquals("", f.getModel().getValue("computeformula"));
        f.setValue("metricdatatype", "number");
        f.setValue("metrictype", "analyse");
        // Type analyse offers select and all three data types, requires the formula and resets the
        // data type from number back to money.
        assertEquals("[select:选取值] [money:金额, number:数值, percent:百分比] true money", items(f, "metricuse") + " "
                + items(f, "metricdatatype") + " " + must(f, "computeformula") + " " + f.getModel().getValue("metricdatatype"));
    }

    @Test
    void formulaEditorFillsTheFormula() {
        FormView f = add(open(1L, "fpm"));
        f.click("computeformula");
        // The editor opens with empty expression fields and the form's system 101 as model.
        assertEquals("[form] fpm_valueformulaconfig Modal \"计算公式编辑\" {expression=, expressiondesc=, model=101}", lastLine());
        Map<String, String> data = new HashMap<>();
        data.put("expression", "#311+#313");
        data.put("expressiondesc", "M001+M012");
        f.closeChild(data);
        // The returned description becomes the visible formula and the expression goes to the
        // hidden tag field.
        assertEquals("M001+M012 #311+#313", f.getModel().getValue("computeformula") + " "
                + f.getModel().getValue("computeformulavalue_tag"));
    }

    @Test
    void saveIsRefusedAtTwentyNonPresetMetrics() {
        ListView v = open(1L, "fpm");
        // Adds 17 more non-preset metrics to system 101, bringing the total from 4 to 21.
        for (int i = 0; i < 17; i++) {
            DynamicObject m = BusinessDataServiceHelper.newDynamicObject("fpm_member");
            m.set("number", "M0" + (20 + i));
            m.set("bodysystem", 101L);
            m.set("dimtype", "metric");
            SaveServiceHelper.save(new DynamicObject[]{m});
        }
        // 2 + 17 = 19 个非预置度量：可以保存
        add(v).invokeOperation("save");
        // The total is now 22, with the non-preset metrics at the limit of 20.
        assertEquals(22, count(101L));
        add(v).invokeOperation("save");
        assertEquals("[error] 新增度量及指标记录失败。当前体系下非预置指标数量不可超过20个，请确认。",
                lastLine());
        // The refused save leaves the count unchanged.
        assertEquals(22, count(101L));
        // 已有的非预置度量仍可再保存
        FormView m012 = Driver.openBill("fpm_member", 313L, null);
        m012.setValue("name", "指标");
        m012.invokeOperation("save");
        assertEquals("指标", BusinessDataServiceHelper.loadSingle(313L, "fpm_member").getString("name"));
    }

    @Test
    void editingAnEnabledOrPresetMetricLocksThePanel() {
        open(1L, "fpm");
        // Of these three metrics only 312 leaves flexpanelap1 enabled; 311 and 314 lock it.
        assertEquals("false false true", Driver.openBill("fpm_member", 311L, null).isEnable("flexpanelap1") + " "
                + Driver.openBill("fpm_member", 314L, null).isEnable("flexpanelap1") + " "
                + Driver.openBill("fpm_member", 312L, null).isEnable("flexpanelap1"));
    }

    @Test
    void chkdisableDisablesTheSelectedMembers() {
        ListView v = open(1L, "fpm");
        v.selectListRows(313L);
        v.invokeOperation("chkdisable");
        // Disabling stores enable as the string "0".
        assertEquals("0", BusinessDataServiceHelper.loadSingle(313L, "fpm_member").getString("enable"));
    }

    @Test
    void cffSeesOnlyForecastMetrics() {
        ListView v = open(1L, "cff");
        // Under cff only forecast metric 331 is listed.
        assertEquals("[331]", sortedIds(v));
        FormView f = add(v);
        assertEquals("M009 [forecast:预测值]", v.getPageCache().get("MetricNumber") + " " + items(f, "metricuse"));
        f.click("computeformula");
        // In cff the formula editor form is cff_valueformulaconfig.
        assertTrue(lastLine().startsWith("[form] cff_valueformulaconfig Modal"));
    }
}
