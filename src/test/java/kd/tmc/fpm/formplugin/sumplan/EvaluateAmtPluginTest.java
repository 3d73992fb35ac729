/*
 * Tests the fpm_evaluateamt form. Each summary row (entryentity) holds sub-rows (subentryentity)
 * of lower-level report data, and their evaluated amounts roll up into the summary row, converted
 * between units and currencies. Each test opens the form through open(), which serialises an
 * EvaluateAmtParam into the custom parameters. Entries are read back through sums and subs and
 * compared as comma-joined plain strings. Editing a sub-row amount updates its parent rows and the
 * summary, save writes fpm_approvedamount records that a later open reuses, and a missing exchange
 * rate makes an edit revert. AmountUtil.convert is also checked directly.
 */
package kd.tmc.fpm.formplugin.sumplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tmc.fpm.Views.lastLine;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;
import kd.tmc.fpm.business.domain.model.sumplan.EvaluateAmtDetailParam;
import kd.tmc.fpm.business.domain.model.sumplan.EvaluateAmtParam;
import kd.tmc.fpm.common.enums.AmountUnitEnum;
import kd.tmc.fpm.common.utils.AmountUtil;

/**
 * 审定汇总计划金额（fpm_evaluateamt）：汇总表以万元记，下级表以元记，表头单位千元；美元对人民币 1 月汇率 7，3 月起 8。
 */
class EvaluateAmtPluginTest {

    /**
     * Expected when the base rate table has no rate from the source to the target currency. It
     * shows as an error on reload and, with the prefix swapped to tip, when an edit is reverted.
     */
    private static final String RATE_MSG = "[error] 汇率表“基准汇率表”没有维护源币种“美元”到目标币种“人民币”的汇率信息，请确认后再操作。";

    @BeforeEach
    void setUp() {
        Driver.reset();
        // Confirms the reset left no Screen lines, so later contains-checks can't match a stale
        // line.
        assertTrue(Screen.lines().isEmpty());
        Driver.loadData("evaluateamt/evaluateamt.json");
        Driver.login(1L, "fpm");
    }

    @Test
    void evaluateSaveAndReopen() {
        FormView v = open("thousand", null);
        // With the header unit set to thousand, the first summary row's evaluated amount is
        // recomputed from its sub-rows as 290.
        assertEquals("290", amt(sums(v).get(0), "entry_evaluateamt"));
        assertEquals("150,100,60,50,20", amts(subs(v, 0), "eval_evaluateamt"));
        // Changing sub-row 2 from 60 to 70 raises each ancestor subject row by 10: 150 becomes
        // 160, 100 becomes 110, and the summary goes from 290 to 300.
        v.setValue("eval_evaluateamt", new BigDecimal("70"), 2, 0);
        assertEquals("160,110,70,50,20", amts(subs(v, 0), "eval_evaluateamt"));
        assertEquals("300", amt(sums(v).get(0), "entry_evaluateamt"));
        v.itemClick("bar_save");
        assertTrue(Screen.lines().contains("[success] 保存成功。"));
        // A fresh form shows the same values, so save kept the sub-row edits as well as the
        // summary amount.
        FormView again = open("thousand", null);
        assertEquals("300", amt(sums(again).get(0), "entry_evaluateamt"));
        assertEquals("160,110,70,50,20", amts(subs(again, 0), "eval_evaluateamt"));
    }

    @Test
    void headSummaryRowsAndColumns() {
        FormView v = open("thousand", null);
        DynamicObject head = v.getModel().getDataEntity();
        assertEquals("SP-1", head.getString("billno"));
        assertEquals("thousand", head.getString("amtunit"));
        assertEquals(21L, head.getLong("ratetable"));
        assertEquals(701L, head.getLong("sumrecordid"));
        DynamicObjectCollection sums = sums(v);
        assertEquals("经营流出,采购付款,工资", names(sums, "entry_subject"));
        assertEquals("项目A,,", names(sums, "entry_otheroptionaldim"));
        assertEquals("310,100,50", amts(sums, "entry_reportamt"));
        // 首行按下级重算；其余行仍是汇总表的计划金额（万元换千元）
        assertEquals("290,100,50", amts(sums, "entry_evaluateamt"));
        // The first summary row maps two currencies, listed in stored order through each entry's
        // fbasedataid.
        assertEquals("人民币,美元", sums.get(0).getDynamicObjectCollection("entry_summarycurrencymap").stream()
                .map(r -> r.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.joining(",")));
        assertTrue(v.isVisible("entry_subject"));
        assertTrue(v.isVisible("entry_otheroptionaldim"));
        // Summary columns show the subject and the first custom dimension, but hide company and
        // the second custom dimension.
        assertFalse(v.isVisible("entry_company"));
        assertFalse(v.isVisible("entry_otheroptionaldim2"));
        // 明细列：体系有公司和自定义维度的列总显示，没有的隐藏；自定义列按编码排序取序号，标题为维度名
        assertTrue(v.isVisible("eval_company"));
        assertTrue(v.isVisible("eval_otheroptionaldim2"));
        assertFalse(v.isVisible("eval_settletype"));
        assertFalse(v.isVisible("eval_otheroptionaldim3"));
        // Captions come from the dimension names, not from fixed labels.
        assertEquals("项目", caption(v, "entry_otheroptionaldim"));
        assertEquals("渠道", caption(v, "eval_otheroptionaldim2"));
    }

    @Test
    void subRowsTreeOrderAndFields() {
        FormView v = open("thousand", null);
        // 下级报表按 id 读出时华南在前，按组织长编码排后；下级科目紧跟上级，名称按层级缩进
        DynamicObjectCollection subs = subs(v, 0);
        // Each org name is indented by two spaces per tree level. The first org's rows sit at
        // depths one to three, and the last row, from another org, sits at depth one.
        assertEquals("  华东公司|    华东公司|      华东公司|    华东公司|  华南公司", subs.stream()
                .map(r -> r.getString("eval_reportorgname")).collect(Collectors.joining("|")));
        assertEquals("经营流出,采购付款,原材料,工资,经营流出", names(subs, "eval_subject"));
        // Top-level subjects have parent id 0. Rows 1 and 3 point at subject 321, and row 2 points
        // at 322, the child of row 1.
        assertEquals("0,321,322,321,0", longs(subs, "eval_parentsubjectid"));
        assertEquals("160,100,60,50,20", amts(subs, "eval_reportamt"));
        // Evaluated amounts start from the original approval values, which differ from the report
        // amounts only on the first row (150 against 160).
        assertEquals("150,100,60,50,20", amts(subs, "eval_originalapprovalamt"));
        assertEquals("manual,detail,detail,manual,manual", strings(subs, "eval_fillway"));
        assertEquals("true,true,false,false,false", strings(subs, "eval_formulamem"));
        assertEquals("R-E,R-E,R-E,R-E,R-S", strings(subs, "eval_planreportnumber"));
        assertEquals("502", String.valueOf(subs.get(0).getLong("eval_childtemplateid")));
        assertEquals("张三", subs.get(4).getString("eval_filluser.name"));
        assertEquals("美元", subs.get(4).getString("eval_currency.name"));
        // 第二行点了才载入
        assertTrue(subs(v, 1).isEmpty());
        // Clicking summary row 1 loads its sub-rows on demand.
        v.rowClick("entryentity", 1);
        assertEquals("采购付款,原材料", names(subs(v, 1), "eval_subject"));
        assertEquals("    华东公司", subs(v, 1).get(1).getString("eval_reportorgname"));
    }

    @Test
    void missingRate() {
        FormView v = open("thousand", null);
        // Deleting exchange-rate records 22 and 23 removes the rate that later conversions would
        // need.
        DeleteServiceHelper.delete("bd_exrate", new QFilter("id", "in", new Long[]{22L, 23L}).toArray());
        // 改美元行：提示、放回原值、汇总不变
        v.setValue("eval_evaluateamt", new BigDecimal("30"), 4, 0);
        assertTrue(Screen.lines().contains(RATE_MSG.replace("[error]", "[tip]")));
        // The foreign-currency row goes back to 20 and the summary stays at 290, because no rate
        // was found for the conversion.
        assertEquals("20", amt(subs(v, 0).get(4), "eval_evaluateamt"));
        assertEquals("290", amt(sums(v).get(0), "entry_evaluateamt"));
        // 改下级科目行：上级科目行也放回原值
        v.setValue("eval_evaluateamt", new BigDecimal("70"), 2, 0);
        // All five values are unchanged, so the edit and its roll-up into the parent subject were
        // both undone.
        assertEquals("150,100,60,50,20", amts(subs(v, 0), "eval_evaluateamt"));
        // 同币种行不查汇率
        v.rowClick("entryentity", 1);
        v.setValue("eval_evaluateamt", new BigDecimal("120"), 0, 1);
        // Sub-row 0 of summary row 1 is in the summary's currency, so 120 is accepted and becomes
        // the summary amount without a rate lookup.
        assertEquals("120", amt(sums(v).get(1), "entry_evaluateamt"));
        // 重新载入首行时没有汇率：业务异常，报出汇率表和两种币种
        v.itemClick("bar_refresh");
        assertEquals(RATE_MSG, lastLine());
    }

    @Test
    void savedAmountsReloadInAnyUnit() {
        FormView v = open("thousand", null);
        v.rowClick("entryentity", 1);
        // Raises sub-row 1 of summary row 1 from 60 to 80 thousand and gives an adjust reason for
        // the change.
        v.setValue("eval_evaluateamt", new BigDecimal("80"), 1, 1);
        v.setValue("eval_evaladjustreason", "追加", 1, 1);
        v.itemClick("bar_save");
        // Saving twice still leaves one fpm_approvedamount record, so the second save updates the
        // existing record instead of adding one.
        v.itemClick("bar_save");
        assertEquals(1, QueryServiceHelper.query("fpm_approvedamount", "id", null).size());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(
                QueryServiceHelper.queryOne("fpm_approvedamount", "id", null).getLong("id"), "fpm_approvedamount");
        assertEquals("SP-1", saved.getString("billno"));
        // There is one entry per summary row, keyed by report data ids 6011 to 6013. The third row
        // was never expanded, so it carries no sub-entries.
        assertEquals("6011,6012,6013", saved.getDynamicObjectCollection("entryentity").stream()
                .map(r -> r.getString("reportdataid")).collect(Collectors.joining(",")));
        assertTrue(saved.getDynamicObjectCollection("entryentity").get(2).getDynamicObjectCollection("subentryentity").isEmpty());

        // Reopening as user 2 in ten-thousand units shows that the saved amounts are not tied to
        // the user who saved them.
        Driver.login(2L, "fpm");
        FormView again = open("tenthousand", null);
        // 未展开的第二行取已存审定金额，换成表头单位
        assertEquals("29,12,5", amts(sums(again), "entry_evaluateamt"));
        again.rowClick("entryentity", 1);
        DynamicObjectCollection subs = subs(again, 1);
        // The child went from 60 to 80 thousand, which lifted its parent from 100 to 120. In
        // ten-thousand units these read 12 and 8, against original approvals of 10 and 6.
        assertEquals("12,8", amts(subs, "eval_evaluateamt"));
        assertEquals("10,6", amts(subs, "eval_originalapprovalamt"));
        assertEquals("追加", subs.get(1).getString("eval_evaladjustreason"));
        assertEquals("张三,张三", subs.stream().map(r -> r.getString("eval_filluser.name")).collect(Collectors.joining(",")));
        // 汇总数据之间的审定明细互不相干
        assertEquals("15,10,6,5,2", amts(subs(again, 0), "eval_evaluateamt"));
    }

    @Test
    void detailForm() {
        FormView v = open("thousand", null);
        // Row 3 is changed before the detail form opens, to show later that closing the detail
        // form discards the change.
        v.setValue("eval_evaluateamt", new BigDecimal("1"), 3, 0);
        v.itemClick("bar_batchevaldetail");
        FormView child = v.lastChild();
        assertEquals(OperationStatus.EDIT, child.getFormShowParameter().getStatus());
        // The detail form opens editable and receives only the detail-filled sub-rows of the
        // current summary row, main report data ids 6032 and 6034.
        assertEquals("6032,6034", detailIds(child));
        // 关闭后重新载入该行的明细（未保存的修改不在了）
        v.closeChild(null);
        assertEquals("150,100,60,50,20", amts(subs(v, 0), "eval_evaluateamt"));
        assertEquals("290", amt(sums(v).get(0), "entry_evaluateamt"));
        // 超链接：只有明细填报行打开，只带这一行
        v.hyperLinkClick("subentryentity", "eval_planreportnumber", 0);
        // Row 0 is filled manually, so its link opens nothing.
        assertNull(v.lastChild());
        v.hyperLinkClick("subentryentity", "eval_planreportnumber", 2);
        assertEquals("6034", detailIds(v.lastChild()));
        // 没有明细填报行的汇总行
        v.rowClick("entryentity", 2);
        // The line count is taken first, so the check sees only what the click adds.
        int shown = Screen.lines().size();
        v.itemClick("bar_batchevaldetail");
        assertEquals(List.of("[tip] 请完善明细填报项。"), Screen.lines().subList(shown, Screen.lines().size()));
    }

    @Test
    void linkSearchHeadFromSavedRecord() {
        FormView v = open("thousand", null);
        v.setValue("eval_evaluateamt", new BigDecimal("70"), 2, 0);
        v.itemClick("bar_save");
        Map<String, Object> params = params("tenthousand", "2024-03-31");
        // The parameters ask for ten-thousand units and a different rate date, but from=linkSearch
        // makes the header come from the saved record instead.
        params.put("from", "linkSearch");
        FormView search = Driver.openForm("fpm_evaluateamt", params);
        DynamicObject head = search.getModel().getDataEntity();
        // 表头取自已存记录：单号、汇率日期；金额单位总是元
        assertEquals("SP-1", head.getString("billno"));
        assertEquals("one", head.getString("amtunit"));
        assertEquals("2024-01-31", String.format("%tF", head.getDate("ratedate")));
        // Amounts are shown in yuan here, so 300 thousand reads 300000.
        assertEquals("300000", amt(sums(search).get(0), "entry_evaluateamt"));
        assertEquals("160000,110000,70000,50000,20000", amts(subs(search, 0), "eval_evaluateamt"));
        search.itemClick("bar_batchevaldetail");
        // Opened from link search, the detail form is view-only.
        assertEquals(OperationStatus.VIEW, search.lastChild().getFormShowParameter().getStatus());
    }

    @Test
    void amountUnitConversion() {
        // One yuan is 0.000001 million, and 0.15 hundred-million is 1500 ten-thousand (0.15 ×
        // 10,000). A null amount passes through as null.
        assertEquals("0.000001", AmountUtil.convert(AmountUnitEnum.ONE, AmountUnitEnum.MILLION, BigDecimal.ONE).toPlainString());
        assertEquals("1500", AmountUtil.convert(AmountUnitEnum.HUNDRED_MILLION, AmountUnitEnum.TEN_THOUSAND,
                new BigDecimal("0.15")).stripTrailingZeros().toPlainString());
        assertNull(AmountUtil.convert(AmountUnitEnum.ONE, AmountUnitEnum.THOUSAND, null));
    }

    /**
     * Serialises the header fields to JSON under the EvaluateAmtParam class name. A null rate date
     * falls back to the fixed default in the code.
     */
    private static Map<String, Object> params(String unit, String rateDate) {
        EvaluateAmtParam p = new EvaluateAmtParam();
        p.setNumber("SP-1");
        p.setSystemId(100L);
        p.setSumType("direct");
        p.setSumReportOrgId(301L);
        p.setReportTypeId(401L);
        p.setReportPeriodId(311L);
        p.setRateTableId(21L);
        p.setRateDate(java.sql.Date.valueOf(rateDate == null ? "2024-01-31" : rateDate));
        p.setAmtUnit(unit);
        p.setSumRecordId(701L);
        Map<String, Object> params = new HashMap<>();
        params.put(EvaluateAmtParam.class.getName(), SerializationUtils.toJsonString(p));
        return params;
    }

    private static FormView open(String unit, String rateDate) {
        return Driver.openForm("fpm_evaluateamt", params(unit, rateDate));
    }

    private static DynamicObjectCollection sums(FormView v) {
        // Requests the data entity with its entries included, so the collections match what the
        // form currently holds.
        return v.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
    }

    private static DynamicObjectCollection subs(FormView v, int row) {
        return sums(v).get(row).getDynamicObjectCollection("subentryentity");
    }

    private static String amt(DynamicObject row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        // Strips trailing zeros and prints without an exponent, so 290.00 compares as 290. A null
        // amount becomes an empty string.
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }

    private static String amts(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> amt(r, field)).collect(Collectors.joining(","));
    }

    private static String names(List<DynamicObject> rows, String field) {
        // A null base-data field gives an empty slot, as the two blank dimension entries in the
        // header test show.
        return rows.stream().map(r -> r.getDynamicObject(field) == null ? "" : r.getDynamicObject(field).getString("name"))
                .collect(Collectors.joining(","));
    }

    private static String strings(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.joining(","));
    }

    private static String longs(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> String.valueOf(r.getLong(field))).collect(Collectors.joining(","));
    }

    private static String caption(FormView v, String field) {
        return ((FieldEdit) v.getControl(field)).getCaption().toString();
    }

    private static String detailIds(FormView child) {
        // Reads the detail parameter JSON back from the child form, keyed by class name, and lists
        // each detail's main report data id in order.
        EvaluateAmtDetailParam p = SerializationUtils.fromJsonString((String) child.getFormShowParameter()
                .getCustomParam(EvaluateAmtDetailParam.class.getName()), EvaluateAmtDetailParam.class);
        return p.getDetailInfoList().stream().map(d -> String.valueOf(d.getMainReportDataId())).collect(Collectors.joining(","));
    }
}
