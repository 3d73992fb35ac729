/*
 * Checks the fetch rule list in fpm and in cff. Rows are limited to authorised systems and to the
 * purposes of the app, and the purpose filter offers only those purposes. Searching on a system
 * caches its id in the page cache, and the new and execute-time operations need that cached id.
 */
package kd.tmc.fpm.formplugin.basesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static kd.tmc.fpm.Views.ids;
import static kd.tmc.fpm.Views.lastLine;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.stub.Driver;
import kd.bos.stub.host.ListView;

/**
 * 取数规则列表（fpm_matchrule，cff 下 cff_matchrule）：授权体系和应用的取数目的、体系过滤条件的缓存、新增和执行时间配置
 */
class MatchRuleListTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("lists/data.json");
        Driver.login(1L, "fpm");
    }

    /**
     * Reads the values of the second filter column's combo items in order.
     */
    static List<Object> purposes(ListView v) {
        CommonFilterColumn c = (CommonFilterColumn) v.getFilterColumns().get(1);
        return c.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    @Test
    void searchOnASystemCachesItAndOpensTheExecuteTimeList() {
        ListView v = Driver.openList("fpm_matchrule", null);
        // A search with no system leaves the cache empty, which the later new operation checks.
        v.search("bodysys.name", null);
        // 302 为 cff 的取数目的，303 体系未授权
        assertEquals(Arrays.asList(301L, 305L, 306L), ids(v));
        assertEquals(Arrays.asList("planreport", "executecontrol"), purposes(v));
        // New is refused until a system has been searched on.
        assertFalse(v.invokeOperation("new").isSuccess());
        assertEquals("[tip] 请选择体系过滤条件。", lastLine());

        v.search("bodysys.name", 101L);
        // The page cache holds the system id as a string.
        assertEquals("101", v.getPageCache().get("MATCH_RULE_BODY_SYS_ID_KEY"));
        assertEquals(Arrays.asList(301L, 305L), ids(v));
        assertFalse(v.invokeOperation("controlconfig").isSuccess());
        // Control config reports failure yet opens the execute time list, passing the cached
        // system id as a parameter.
        assertEquals("[form] bos_list list=fpm_executetime MainNewTabPage {MATCH_RULE_BODY_SYS_ID_KEY=101}", lastLine());
        v.invokeOperation("new");
        assertEquals("[form] fpm_matchrule ADDNEW MainNewTabPage {}", lastLine());
    }

    @Test
    void cffListOffersForecastAndPractical() {
        ListView v = Driver.openList("cff_matchrule", null, "cff");
        v.search("bodysys.name", null);
        // 312 为计划编报，313 的体系不属 cff
        assertEquals(Arrays.asList(311L), ids(v));
        // Under cff the purpose filter offers forecast and practical instead of the fpm purposes.
        assertEquals(Arrays.asList("forecast", "practical"), purposes(v));
    }
}
