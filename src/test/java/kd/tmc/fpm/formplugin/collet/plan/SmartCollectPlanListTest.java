/*
 * Checks the smart collection plan list operations genbill and collectlog, which need exactly one
 * selected row. With one row, genbill opens the execute dialog for that plan and collectlog opens
 * the linked log list, or reports no related data. It also checks that the collect log list's
 * hyperlinks open a single log or its plan.
 */
package kd.tmc.fpm.formplugin.collet.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.ListView;

/**
 * 智能采集方案列表（fpm_smartcollect）的执行和采集日志，采集日志列表（fpm_log_collectlog）的超链接
 */
class SmartCollectPlanListTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("lists/data.json");
        Driver.login(1L, "fpm");
    }

    @Test
    void genbillAndCollectlogNeedRowsAndRunOnOneCase() {
        // The calls run first with no selection, then with two rows, then with 401, then with 402;
        // the messages below follow that order.
        ListView v = Driver.openList("fpm_smartcollect", null);
        v.invokeOperation("genbill");
        v.invokeOperation("collectlog");
        v.selectListRows(401L, 402L);
        v.invokeOperation("genbill");
        v.invokeOperation("collectlog");
        v.selectListRows(401L);
        v.invokeOperation("genbill");
        v.invokeOperation("collectlog");
        v.selectListRows(402L);
        v.invokeOperation("collectlog");
        // Only 401 has logs, 501 and 502, passed as ENTITY_IDS to the linked list; 402 has none
        // and gets the no-data tip.
        assertEquals(Arrays.asList("[form] bos_list list=fpm_smartcollect MainNewTabPage {}",
                "[tip] 请选择要执行操作的数据。", "[tip] 请选择要执行操作的数据。",
                "[tip] 请选择一条记录，执行智能采集，生成收支计划采集单。", "[tip] 不支持批量查看采集日志，请检查。",
                "[form] fpm_execsmartcollect Modal \"执行智能采集\" {schemeId=401}",
                "[form] fpm_linksubreport VIEW MainNewTabPage \"采集日志\" {checkRightAppId=fpm, FORM_ENTITY_NAME=fpm_log_collectlog, "
                        + "SEARCH_ENTITY_NAME=fpm_log_collectlog, ENTITY_IDS=[501, 502], LIST_ENTITY_NAME=fpm_log_collectlog, "
                        + "LINK_SEARCH_SUB_PARAM=kd.tmc.fpm.formplugin.inoutpool.CollectLogNewList}",
                "[tip] 无关联数据"), Screen.lines());
    }

    @Test
    void collectLogLinksOpenTheLogOnceOrItsCase() {
        ListView v = Driver.openList("fpm_log_collectlog", null);
        // Row 1's bill number opens log 502, and row 0's plan number opens plan 401, whose title
        // is its number SC1.
        v.hyperLinkClick("billno", 1);
        v.hyperLinkClick("collectcasenumber", 0);
        assertEquals(Arrays.asList("[form] bos_list list=fpm_log_collectlog MainNewTabPage {}",
                "[form] fpm_log_collectlog pk=502 VIEW MainNewTabPage {}",
                "[form] fpm_smartcollect pk=401 VIEW MainNewTabPage \"SC1\" {}"), Screen.lines());
    }
}
