/*
 * Drives the approval disposal bill through its form view. The tests fill business type and
 * applying org, then pick in/out collect bills from an F7 list into entry rows. They then click,
 * link and delete rows, submit the bill and delete it. Each test resets the driver and reloads the
 * dialog data, so the F7 ids 21 to 23 and the saved bill 41 come from that data set. After each
 * step the four summary labels are read to check the counts the form recomputes.
 */
package kd.tmc.fpm.formplugin.inoutpool;

import static org.junit.jupiter.api.Assertions.*;
import static kd.tmc.fpm.Views.ids;
import static kd.tmc.fpm.Views.lastLine;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;
import kd.bos.stub.host.ListView;

class ApprovalDisposeEditTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("dialogs/data.json");
    }

    /**
     * Reads the total, selected, flow-in and flow-out labels in that fixed order, so each
     * expectation is a list of the form [total, selected, in, out].
     */
    private static List<String> labels(FormView v) {
        return Arrays.asList("total", "selected", "flowin", "flowout").stream()
                .map(k -> ((Label) v.getControl(k)).getText()).collect(Collectors.toList());
    }

    /** 新单据填好业务类型和申报组织，从 F7 列表选 IC1、IC2 */
    private static FormView billWithTwoRows() {
        // A null key opens a new, unsaved bill.
        FormView v = Driver.openBill("fpm_approvaldispose", null, null);
        v.setValue("businesstype", "A");
        v.setValue("applyorg", 1L);
        // The operation opens the F7 list only when business type and applying org are both set,
        // and the list becomes the bill's last child view.
        v.invokeOperation("adddetailplan");
        ((ListView) v.lastChild()).pick(21L, 22L);
        return v;
    }

    @Test
    void pickedBillsBecomeRowsOnce() {
        FormView v = Driver.openBill("fpm_approvaldispose", null, null);
        v.invokeOperation("adddetailplan");
        // Each guard stops before any list opens, so its tip is the last screen line.
        assertEquals("[tip] 请填写业务类型。", lastLine());
        v.setValue("businesstype", "A");
        v.invokeOperation("adddetailplan");
        assertEquals("[tip] 请填写申报组织。", lastLine());
        v.setValue("applyorg", 1L);
        v.invokeOperation("adddetailplan");
        ListView f7 = (ListView) v.lastChild();
        assertEquals("bos_listf7", f7.getFormShowParameter().getFormId());
        assertEquals(Arrays.asList(21L, 22L, 23L), ids(f7));
        f7.pick(21L, 22L);
        DynamicObject row = v.getModel().getEntryEntity("entryentity").get(1);
        assertEquals(Arrays.asList(22L, "IC2", "out"),
                Arrays.asList(row.get("entry_applyinfoid"), row.get("entry_billno"), row.get("entry_inoutdirection")));
        // After picking IC1 and IC2 there are 2 rows, none selected, and one row in each
        // direction; row 1 is IC2 with direction out.
        assertEquals(Arrays.asList("2", "0", "1", "1"), labels(v));

        v.invokeOperation("adddetailplan");
        ((ListView) v.lastChild()).pick(22L, 23L);
        // IC2 is already a row, so it is reported with a tip rather than added twice, and only IC3
        // is added: the total goes from 2 to 3 and flow-in from 1 to 2.
        assertTrue(Screen.lines().contains("[tip] 单据“IC2”已存在分录。"));
        assertEquals(Arrays.asList("3", "0", "2", "1"), labels(v));
    }

    @Test
    void rowClicksLinksAndEntryDeletionRefreshTheGrid() {
        FormView v = billWithTwoRows();
        v.selectRows("entryentity", 0, 1);
        v.rowClick("entryentity", 1);
        // Selecting both rows and then clicking a row refreshes the selected count to 2.
        assertEquals(Arrays.asList("2", "2", "1", "1"), labels(v));
        v.hyperLinkClick("entryentity", "entry_billno", 1);
        // The bill number link opens the in/out collect bill with key 22 as a modal view.
        assertEquals("[form] fpm_inoutcollect pk=22 VIEW Modal {}", lastLine());
        v.selectRows("entryentity", 0);
        v.invokeOperation("deleteentry");
        // Deleting selected row 0 (IC1) leaves one row with none selected, flow-in 0 and flow-out
        // 1.
        assertEquals(Arrays.asList("1", "0", "0", "1"), labels(v));
    }

    @Test
    void submitSavesFirst() {
        FormView v = billWithTwoRows();
        v.invokeOperation("submit");
        // Submit saves first, so the last two screen lines are the save success followed by the
        // submit success.
        assertEquals(Arrays.asList("[success] 保存成功", "[success] 提交成功"), Screen.lines().subList(Screen.lines().size() - 2, Screen.lines().size()));
        QFilter byId = new QFilter("id", "=", v.getModel().getDataEntity().getPkValue());
        // The database row read back by key holds status B after submit.
        assertEquals("B", QueryServiceHelper.queryOne("fpm_approvaldispose", "billstatus", byId.toArray()).getString("billstatus"));
    }

    @Test
    void submitIsCancelledWhenSaveFails() {
        // Bill 41 from the data set fails to save because of its status, and submit stops after
        // that error line.
        FormView v = Driver.openBill("fpm_approvaldispose", 41L, null);
        v.invokeOperation("submit");
        assertEquals("[error] 保存失败：单据状态不符。", lastLine());
    }

    @Test
    void deleteClosesTheForm() {
        FormView v = Driver.openBill("fpm_approvaldispose", 41L, null);
        v.invokeOperation("delete");
        assertTrue(v.isClosed());
        assertFalse(QueryServiceHelper.exists("fpm_approvaldispose", 41L));
    }
}
