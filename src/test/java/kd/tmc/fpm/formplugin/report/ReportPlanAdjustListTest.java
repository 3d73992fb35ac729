/*
 * Exercises the fpm_reportplan_adjust list: which rows it shows, the submit flow, audit and
 * unaudit, and the link to the source plan. Submit shows a confirm prompt, then runs report-rule
 * checks and an available-amount warning. Each test calls open(), which resets the harness, loads
 * planadjust/adjust.json, logs in user 1 under fpm and clears Screen, so assertions see only lines
 * from the steps under test. Results are read from Screen lines and from billstatus queried
 * straight from storage. A is the starting status, B follows a successful submit and C follows
 * audit.
 */
package kd.tmc.fpm.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tmc.fpm.Views.ids;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.ListView;

/**
 * 计划调整列表：行、提交前的确认与校验、审核、联查计划
 */
class ReportPlanAdjustListTest {

    /**
     * The prompt every submitadjustplan call shows first, with Yes and No buttons; the tests
     * expect it as the opening Screen line.
     */
    private static final String CONFIRM = "[confirm] 提交前请确认主附表中所需调整的资金计划科目均已调整，是否继续提交？ YesNo";

    private ListView open() {
        Driver.reset();
        Driver.loadData("planadjust/adjust.json");
        Driver.login(1L, "fpm");
        ListView list = Driver.openList("fpm_reportplan_adjust", null);
        // Cleared after opening, so lines produced while the list loads don't reach the
        // assertions.
        Screen.clear();
        return list;
    }

    /**
     * Queries billstatus by id instead of reading the list rows, so it reflects what was saved.
     */
    private static String status(long id) {
        return QueryServiceHelper.queryOne("fpm_reportplan_adjust", "billstatus",
                new QFilter("id", "=", id).toArray()).getString("billstatus");
    }

    /**
     * The operation reports failure because it stops at the confirm prompt. The answer then
     * resumes the flow, so every later message in a test follows CONFIRM.
     */
    private void submit(ListView list, MessageBoxResult answer, Long... ids) {
        list.selectListRows((Object[]) ids);
        assertFalse(list.invokeOperation("submitadjustplan").isSuccess());
        list.answer(answer);
    }

    @Test
    void rowsAreTheAuthorisedOrgsWithoutCustomPagesAndIgnoreThePanel() {
        ListView list = open();
        // 72 属未授权组织，73 的自定义页为 0 和 5
        assertEquals(Arrays.asList(71L, 74L, 76L), ids(list));
        // The filter panel and the delete, submit and check buttons are all hidden on this list.
        for (String key : new String[]{"filtercontainerap", "tbldel", "submit", "tblcheck"}) {
            assertFalse(list.isVisible(key), key);
        }
        list.search("reportorg.name", 22L);
        // Searching by org name leaves the same three rows, so the search input does not narrow
        // this list.
        assertEquals(Arrays.asList(71L, 74L, 76L), ids(list));
        list.getPageCache().put("tipFlag", "true");
        // With tipFlag set in the page cache, a refresh yields no rows at all.
        list.refresh();
        assertTrue(list.getListRows().isEmpty());
    }

    @Test
    void submitAsksFirstThenWarnsAndSubmits() {
        ListView list = open();
        submit(list, MessageBoxResult.No, 71L);
        assertEquals(Arrays.asList(CONFIRM), Screen.lines());
        // Answering No stops right after the prompt and leaves bill 71 at status A.
        assertEquals("A", status(71));

        Screen.clear();
        // 科目1：计划100 + 调整10 = 110，只预警；可用 100 - 20 + 10 = 90
        submit(list, MessageBoxResult.Yes, 71L);
        // The broken rule here is a warning only, so it shows as a tip and the submit still
        // succeeds.
        assertEquals(Arrays.asList(CONFIRM, "[tip] 报表规则“科目1上限”未通过：[M001] <= 105", "[success] 提交成功"),
                Screen.lines());
        assertEquals("B", status(71));
    }

    @Test
    void brokenStrongRuleOpensTheResultAndStopsTheWholeSelection() {
        ListView list = open();
        // Bill 74 breaks a strong rule, so its check result opens in a modal form. Neither bill is
        // submitted, not even 71, which had only a warning.
        submit(list, MessageBoxResult.Yes, 71L, 74L);
        // 科目2：计划50 - 调整10 = 40
        assertEquals(Arrays.asList(CONFIRM, "[tip] 报表规则“科目1上限”未通过：[M001] <= 105",
                "[form] fpm_reportrulechecknotify Modal {verify_type=report_rule_check, reportorg=组织1, "
                        + "reportperiod=2024年1月, checkresult=[{\"number\":\"R3\",\"name\":\"科目2下限\","
                        + "\"expression\":\"[M002] >= 50\"}], billid=74}"), Screen.lines());
        assertEquals("A", status(71));
        assertEquals("A", status(74));
    }

    @Test
    void exceedingTheAvailableAmountAsksAndYesSubmitsWithoutCheckingAgain() {
        ListView list = open();
        // 停用的规则R4不校验；科目1两行调整合计 -90，可用 100 - 20 - 90 = -10
        submit(list, MessageBoxResult.Yes, 76L);
        // A negative available amount raises a second prompt, and the bill stays at A until that
        // prompt is answered.
        assertEquals(Arrays.asList(CONFIRM,
                "[confirm] 以下调整超出计划的可用金额：\nADJ6：科目“科目1”调整后可用金额为-10\n是否继续提交？ YesNo"),
                Screen.lines());
        assertEquals("A", status(76));
        Screen.clear();
        // Yes to the second prompt submits directly; only the success line follows, so the rules
        // are not checked again.
        list.answer(MessageBoxResult.Yes);
        assertEquals(Arrays.asList("[success] 提交成功"), Screen.lines());
        assertEquals("B", status(76));
    }

    @Test
    void unreadableRuleIsReportedAndNothingIsSubmitted() {
        ListView list = open();
        DynamicObject rule = BusinessDataServiceHelper.loadSingle(3L, "fpm_reportrule");
        // Saving an expression that can't be parsed makes submit report the rule number and its
        // text as an error, and the bill is not submitted.
        rule.set("expression", "[M002] >> 5");
        SaveServiceHelper.save(new DynamicObject[]{rule});
        submit(list, MessageBoxResult.Yes, 74L);
        assertEquals(Arrays.asList(CONFIRM, "[error] 报表规则R3的表达式无法识别：[M002] >> 5"), Screen.lines());
        assertEquals("A", status(74));
    }

    @Test
    void auditGoesAheadAndClearsTheFlagUnauditIsRefused() {
        ListView list = open();
        list.selectListRows(71L);
        // Submitted first so the bill is in a state that audit accepts.
        list.invokeOperation("submit");
        // With confirmAudit set to 1, audit goes ahead, and a successful audit sets the flag back
        // to 0.
        list.getPageCache().put("confirmAudit", "1");
        assertTrue(list.invokeOperation("audit").isSuccess());
        assertEquals("C", status(71));
        assertEquals("0", list.getPageCache().get("confirmAudit"));

        Screen.clear();
        // Unaudit always fails on this list, with a tip, and leaves the status at C.
        assertFalse(list.invokeOperation("unaudit").isSuccess());
        assertEquals(Arrays.asList("[tip] 计划调整单不支持反审核。若需要修改调整记录，请重新发起计划调整。"), Screen.lines());
        assertEquals("C", status(71));
    }

    @Test
    void upsearchOpensThePlanOfTheCurrentRow() {
        ListView list = open();
        // Row 0 is bill 71. Clicking it makes it the current row, and upsearch opens its plan,
        // record 61, in view mode as a new tab page.
        list.rowClick(0);
        list.invokeOperation("upsearch");
        assertEquals(Arrays.asList("[form] fpm_report pk=61 VIEW MainNewTabPage {}"), Screen.lines());
    }
}
