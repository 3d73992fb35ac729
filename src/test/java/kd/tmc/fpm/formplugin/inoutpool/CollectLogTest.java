/*
 * Tests the collect log form and its detail dialog. The first test saves a log whose detail field
 * holds a list of gather records, serialized to base64 and then gzipped. It opens that log, runs
 * viewdetail, and expects one grid row per record in the dialog, with bill numbers linking to the
 * source bill. The second test opens the detail dialog for log 31 from the data set, whose detail
 * cannot be read. It expects an empty grid and an error line from the detail plugin on stderr.
 */
package kd.tmc.fpm.formplugin.inoutpool;

import static org.junit.jupiter.api.Assertions.*;
import static kd.tmc.fpm.Views.lastLine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logorm.LogORM;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;
import kd.tmc.fpm.business.service.ie.gather.model.GatherRecord;

class CollectLogTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("dialogs/data.json");
    }

    @Test
    void viewDetailShowsTheRecordsAndLinksToTheSourceBill() throws Exception {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fpm_log_collectlog");
        log.set("billno", "L2");
        log.set("sourcebillname", "fpm_inoutcollect");
        // Records are serialized to base64 and the text is then gzipped as UTF-8, so the detail
        // form must undo both steps, in reverse order, to rebuild the rows.
        log.set("opdetail_tag", GzipUtils.compress(SerializationUtils.serializeToBase64(Arrays.asList(
                new GatherRecord("IC1", 21L, 211L, "新增", "成功"),
                new GatherRecord("IC2", 22L, 221L, "金额不符", "失败"))), "UTF-8"));
        // The log is saved through LogORM, and the returned id is the key used to open it.
        Object id = LogORM.create().save(log);

        FormView bill = Driver.openBill("fpm_log_collectlog", id, null);
        bill.invokeOperation("viewdetail");
        // The dialog gets the log id and the source bill form id as parameters; the screen dump
        // serves as the failure message.
        assertTrue(Screen.lines().contains("[form] fpm_collect_detail VIEW Modal {logid=" + id + ", sourcebill=fpm_inoutcollect}"),
                Screen.lines().toString());
        FormView detail = bill.lastChild();
        DynamicObjectCollection rows = detail.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        DynamicObject row = rows.get(1);
        // The execution detail text fills both execdetail and execdetail_tag.
        assertEquals(Arrays.asList("IC2", 22L, 221L, "金额不符", "金额不符", "失败"), Arrays.asList(row.get("sourcebillnumber"),
                row.get("sourcebillid"), row.get("sourcebilleid"), row.get("execdetail"), row.get("execdetail_tag"), row.get("executeresult")));

        detail.hyperLinkClick("entryentity", "sourcebillnumber", 1);
        // Here the link opens the source bill in a new main tab, while the approval form opens it
        // as a modal view.
        assertEquals("[form] fpm_inoutcollect pk=22 VIEW MainNewTabPage {}", lastLine());
    }

    @Test
    void brokenDetailLeavesTheGridEmptyAndIsLogged() {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // stderr is redirected with autoflush to capture the logged error, and the finally block
        // restores it even if opening throws.
        System.setErr(new PrintStream(buf, true));
        FormView detail;
        try {
            detail = Driver.openForm("fpm_collect_detail", Collections.singletonMap("logid", 31L));
        } finally {
            System.setErr(err);
        }
        assertEquals(0, detail.getModel().getEntryEntity("entryentity").size());
        assertTrue(buf.toString().startsWith("ERROR CollectLogDetailEdit: "), buf.toString());
    }
}
