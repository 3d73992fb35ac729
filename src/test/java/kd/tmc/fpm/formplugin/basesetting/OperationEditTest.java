/*
 * Checks the operation picker form fpm_operationedit, which receives a list of operations and the
 * keys already selected. It shows one row per operation with the selected rows ticked. On confirm
 * it returns the chosen keys joined by commas and the names joined by semicolons, then closes.
 * With nothing chosen it shows a tip and stays open without data.
 */
package kd.tmc.fpm.formplugin.basesetting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.control.EntryGrid;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;

class OperationEditTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
    }

    /**
     * Always offers the same three operations, save, submit and audit, varying only the
     * preselected keys.
     */
    private static FormView open(List<String> selected) {
        Map<String, Object> params = new HashMap<>();
        params.put("operator", Arrays.asList(op("save", "保存"), op("submit", "提交"), op("audit", "审核")));
        params.put("operator_selected", selected);
        return Driver.openForm("fpm_operationedit", params);
    }

    private static Map<String, Object> op(String key, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("key", key);
        m.put("name", name);
        m.put("type", "donothing");
        return m;
    }

    @Test
    void selectedOperationsAreReturned() {
        FormView v = open(Arrays.asList("save", "audit"));
        assertEquals(3, v.getModel().getEntryEntity("entryentity").size());
        // Preselected keys save and audit map to row indexes 0 and 2.
        assertArrayEquals(new int[]{0, 2}, ((EntryGrid) v.getControl("entryentity")).getSelectRows());
        v.click("btnok");
        Map<String, String> expected = new HashMap<>();
        expected.put("key", "save,audit");
        expected.put("name", "保存;审核");
        // Keys and names come back in row order: "save,audit" and "保存;审核".
        assertEquals(expected, v.getReturnData());
        assertTrue(v.isClosed());
    }

    @Test
    void nothingSelectedShowsTipAndStaysOpen() {
        // A null selection leaves every row unticked.
        FormView v = open(null);
        v.click("btnok");
        assertTrue(Screen.lines().contains("[tip] 请选择要操作的记录。"));
        assertFalse(v.isClosed());
        assertNull(v.getReturnData());
    }
}
