/*
 * Checks ReportPrepareHelper. generateHistoryReport publishes one queue message for the selected
 * history periods, and getCurrentAndBeforeDate picks an end date for the current period. Published
 * messages are read from MessageQueue and user feedback from Screen. Each test reloads
 * helpers/data.json and logs in user 1 under fpm.
 */
package kd.tmc.fpm.utils.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.stub.Driver;
import kd.bos.stub.MessageQueue;
import kd.bos.stub.Screen;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 编报准备：按历史期间生成资金计划单据（发消息），以及当前期间的结束日期
 */
class ReportPrepareHelperTest {

    /**
     * The two selected history period members, 11 and 12, shared by the tests; the helper sends
     * them as the comma-joined historyPeriodMemberIds.
     */
    private static final ListSelectedRowCollection ROWS = new ListSelectedRowCollection(
            Arrays.asList(new ListSelectedRow(11L), new ListSelectedRow(12L)));

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("helpers/data.json");
        Driver.login(1L, "fpm");
    }

    /**
     * Opens the preparation bill by id as the view the helper reports its messages to.
     */
    private static IFormView open(long id) {
        return Driver.openBill("fpm_reportpreparation", id, null);
    }

    @Test
    void generateHistoryReportPublishesOneMessage() {
        ReportPrepareHelper.generateHistoryReport(ROWS, 1L, open(1L));
        assertEquals(1, MessageQueue.messages().size());
        Map<String, Object> msg = MessageQueue.messages().get(0);
        assertEquals(Arrays.asList("fpm", "fpm.fpm_queue", "GEN_FIXED_FREQ_REPORT"),
                Arrays.asList(msg.get("appId"), msg.get("topic"), msg.get("businessType")));
        Map<?, ?> content = JSON.parseObject((String) msg.get("content"));
        // The content is parsed as JSON, and the preparation id arrives as a string.
        assertEquals("1", content.get("reportPrepareId"));
        assertEquals("11,12", content.get("historyPeriodMemberIds"));
        assertTrue(Screen.lines().contains("[success] 已开始执行生成资金计划单据，请稍后查看。"), Screen.lines().toString());
    }

    @Test
    void disabledReportTypeOrNothingSelectedPublishesNothing() {
        ReportPrepareHelper.generateHistoryReport(ROWS, 2L, open(2L));
        // Preparation 2's report type is disabled in its system, so only a tip is shown.
        assertTrue(Screen.lines().contains("[tip] 编报类型已在体系中禁用。"), Screen.lines().toString());
        Screen.clear();
        ReportPrepareHelper.generateHistoryReport(new ListSelectedRowCollection(), 1L, open(1L));
        ReportPrepareHelper.generateHistoryReport(ROWS, null, open(1L));
        // An empty selection and a null id both return quietly, with no queue message, no tip and
        // no success line.
        assertTrue(MessageQueue.messages().isEmpty());
        assertTrue(Screen.lines().stream().noneMatch(l -> l.startsWith("[success]") || l.startsWith("[tip]")));
    }

    @Test
    void currentAndBeforeDateIsTheSoonestEndOfAnEnclosingMember() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // 周也匹配年周（41）；43 类型不符，44 已结束，45 属另一体系
        assertEquals("2998-12-31", f.format(ReportPrepareHelper.getCurrentAndBeforeDate(5L, 2L, "MW")));
        assertEquals("2990-01-01", f.format(ReportPrepareHelper.getCurrentAndBeforeDate(5L, 2L, "M")));
        // With 3 in place of 2, no member matches, and the current date is returned.
        assertEquals(DateUtils.getCurrentDate(), ReportPrepareHelper.getCurrentAndBeforeDate(5L, 3L, "MW"));
    }
}
