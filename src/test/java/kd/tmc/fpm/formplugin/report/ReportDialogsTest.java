/*
 * Drives two dialog forms through the Driver harness and checks their visible effects. The import
 * dialog fpm_reportimportdata collects uploaded Excel files and returns their URLs. The
 * fpm_modifydeclaretime dialog writes a new declare deadline onto the chosen records. Each test
 * starts from a reset harness loaded with dialogs/data.json, opens a form with custom parameters
 * and acts on its controls. It then checks the return data, whether the view closed, the deadlines
 * reloaded from storage and the message lines recorded by Screen.
 */
package kd.tmc.fpm.formplugin.report;

import static org.junit.jupiter.api.Assertions.*;
import static kd.tmc.fpm.Views.lastLine;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.control.Label;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;

class ReportDialogsTest {

    @BeforeEach
    void setUp() {
        // Reset runs before the data load, so each test sees only the records from
        // dialogs/data.json and none of an earlier test's saves.
        Driver.reset();
        Driver.loadData("dialogs/data.json");
    }

    /**
     * Builds a map from alternating key and value arguments. Keys must be Strings, a repeated key
     * keeps its last value, and an odd argument count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Reloads the record by id from the named entity, so assertions see the stored deadline rather
     * than anything held by the form.
     */
    private static Date deadline(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity).getDate("declaredeadline");
    }

    @Test
    void importReturnsTheUploadsLeftAfterRemoval() {
        Map<String, Object> p = params("tipslabel", "请上传计划", "reportid", 11L);
        FormView v = Driver.openForm("fpm_reportimportdata", p);
        assertEquals("请上传计划", ((Label) v.getControl("tipslabel")).getText());
        v.upload("attachmentpanelap", params("url", "/f/a.xlsx", "name", "a.xlsx"));
        v.upload("attachmentpanelap", params("url", "/f/b.xlsx", "name", "b.xlsx"));
        v.remove("attachmentpanelap", "/f/a.xlsx");
        v.click("btnimport");
        // Only b.xlsx survives the removal, so reportFileUrl is a JSON array with one URL. The
        // opening parameters come back whole under customParams.
        assertEquals(params("customParams", p, "reportFileUrl", "[\"/f/b.xlsx\"]"), v.getReturnData());
        assertTrue(v.isClosed());
    }

    @Test
    void importBeforeUploadIsRefused() {
        // No reportid is passed, so the refusal depends only on there being no uploaded file.
        FormView v = Driver.openForm("fpm_reportimportdata", params("tipslabel", "x"));
        v.click("btnimport");
        // 传了又全部删掉，同样没有文档
        v.upload("attachmentpanelap", params("url", "/f/a.xlsx", "name", "a.xlsx"));
        v.remove("attachmentpanelap", "/f/a.xlsx");
        v.click("btnimport");
        // Both clicks, before any upload and after upload-then-remove, must show the same error,
        // so exactly two matching lines are expected.
        assertEquals(2, Screen.lines().stream().filter("[error] 请先上传Excel文档。"::equals).count());
        assertFalse(v.isClosed());
    }

    @Test
    void futureDeadlineIsWrittenOnEveryRecord() {
        Date before = new Date();
        FormView v = Driver.openForm("fpm_modifydeclaretime", params("modify_declare_time", Arrays.asList(11L, 12L)));
        Date min = ((DateTimeEdit) v.getControl("declaretime")).getMinDate();
        // The minimum selectable date must fall between the moment captured before opening and
        // now, so it is taken from the current time when the form opens.
        assertFalse(min.before(before) || min.after(new Date()));
        // One day ahead (86,400,000 ms), so the value passes the not-in-the-past check.
        Date time = new Date(System.currentTimeMillis() + 86400000L);
        v.setValue("declaretime", time);
        v.invokeOperation("comfirm");
        assertEquals(time, deadline("fpm_report", 11));
        assertEquals(time, deadline("fpm_report", 12));
        // Without theForm the records are read from fpm_report, and the return data is the plain
        // string success.
        assertEquals("success", v.getReturnData());
        assertTrue(v.isClosed());
    }

    @Test
    void theFormNamesTheEntityAndGetsTheNewTime() {
        FormView v = Driver.openForm("fpm_modifydeclaretime",
                params("modify_declare_time", Collections.singletonList(21L), "theForm", "fpm_inoutcollect"));
        Date time = new Date(System.currentTimeMillis() + 86400000L);
        v.setValue("declaretime", time);
        v.invokeOperation("comfirm");
        assertEquals(time, deadline("fpm_inoutcollect", 21));
        assertTrue(Screen.lines().contains("[return] success"));
        // With theForm set, the deadline is written to that entity, a success return line is
        // printed, and the return data is the new time itself.
        assertEquals(time, v.getReturnData());
    }

    @Test
    void pastDeadlineIsRefusedAndChangesNothing() throws Exception {
        FormView v = Driver.openForm("fpm_modifydeclaretime", params("modify_declare_time", Arrays.asList(11L, 12L)));
        // Confirming before any time is chosen is refused first with the choose-a-time error.
        v.invokeOperation("comfirm");
        assertEquals("[error] 请选择停报截止时间。", lastLine());
        Date past = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-03-04 05:06:07");
        v.setValue("declaretime", past);
        v.invokeOperation("comfirm");
        String last = lastLine();
        // Only the fixed prefix is matched because the message ends with the current system time,
        // which changes on every run.
        assertTrue(last.startsWith("[error] 新指定的停报截止时间2021-03-04 05:06:07不得早于当前系统时间20"), last);
        // Record 11 keeps its loaded deadline and 12 stays null, so the rejected confirms wrote to
        // neither record.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-01"), deadline("fpm_report", 11));
        assertNull(deadline("fpm_report", 12));
        assertFalse(v.isClosed());
    }
}
