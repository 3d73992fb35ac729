/*
 * Checks the body system filter panel on the analysis template list. It covers which default and
 * choices the system, dimension and currency columns get, and how a search on another system
 * persists the user's default system. It also covers which conditions survive a switch, and how F7
 * lookups are limited to the current system. Each test reloads fixture data and logs in fresh
 * through start.
 */
package kd.tmc.fpm.formplugin.basesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static kd.tmc.fpm.Views.column;
import static kd.tmc.fpm.Views.sortedIds;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.host.ListView;
import kd.tmc.fpm.utils.system.DefaultModelHelper;

/**
 * 体系过滤面板（分析报表模板列表 fpm_template_analysis）
 */
class FpmBaseFilterPluginTest {

    /**
     * Used directly when a test must open the list itself with a lookup or extra parameters.
     */
    static void start(long userId, String appId) {
        Driver.reset();
        Driver.loadData("metrics/data.json");
        Driver.login(userId, appId);
    }

    static ListView open(long userId, String appId) {
        start(userId, appId);
        return Driver.openList("fpm_template_analysis", null);
    }

    @Test
    void panelOffersTheSystemsChoicesAndASearchSwitchesTheSystem() {
        ListView v = open(1L, "fpm");
        // 按编码排序的有权体系，默认为用户的默认体系 101；维度按 id，币种只取启用的
        assertEquals("101 [102:体系B, 101:体系A, 100:体系C]", column(v, 0));
        // An empty rather than null default produces the leading space before the items.
        assertEquals(" [201:组织, 203:度量]", column(v, 1));
        assertEquals(" [301:人民币]", column(v, 2));
        assertEquals("[401]", sortedIds(v));
        v.search("model.name", 102L, "dimension.name", 201L);
        // Searching on another system stores it as the user's default system for fpm.
        assertEquals(102L, DefaultModelHelper.queryDefaultSystemId("fpm"));
        assertEquals("102 [102:体系B, 101:体系A, 100:体系C]", column(v, 0));
        assertEquals(" [204:度量B]", column(v, 1));
        assertEquals(" [303:港币]", column(v, 2));
        // 旧体系的维度条件已去掉
        assertEquals("[402]", sortedIds(v));
        // 同一体系再搜索时维度条件保留
        v.search("dimension.name", 201L);
        // Dimension 201 kept with system 102 matches no template, so the list is empty.
        assertEquals("[]", sortedIds(v));
    }

    @Test
    void f7LookupsAreLimitedToTheSystem() {
        ListView v = open(1L, "fpm");
        assertEquals("[100, 101, 102]", sortedIds(v.filterF7("model.name")));
        assertEquals("[201, 203]", sortedIds(v.filterF7("dimension.name")));
        assertEquals("[301]", sortedIds(v.filterF7("currency.name")));
        // 没有体系：限于 id -1，体系 F7 为空
        v = open(2L, "fpm");
        // User 2 has no system, so all three lookups come back empty.
        assertEquals("[] [] []", sortedIds(v.filterF7("model.name")) + " " + sortedIds(v.filterF7("dimension.name"))
                + " " + sortedIds(v.filterF7("currency.name")));
    }

    @Test
    void panelInitBranches() {
        // 没有体系：体系列无默认、无可选，维度与币种列为空
        ListView v = open(2L, "fpm");
        // The dimension column has an empty default and no items, hence the two spaces in the
        // middle.
        assertEquals("null []  [] null []", column(v, 0) + " " + column(v, 1) + " " + column(v, 2));
        // cff 下维度以 cffname 为标题，默认为第一个有权体系
        v = open(1L, "cff");
        // No space separates the two columns here because their strings are concatenated directly.
        assertEquals("103 [103:预测体系] [205:预测度量]", column(v, 0) + column(v, 1));
        // 查找列表不设默认值
        start(1L, "fpm");
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("fpm_template_analysis");
        p.setLookUp(true);
        v = (ListView) Driver.open(p);
        // The lookup list still offers the systems but sets no default.
        assertEquals("null [102:体系B, 101:体系A, 100:体系C]", column(v, 0));
        // viewtype = f7 时什么都不设
        v = Driver.openList("fpm_template_analysis", Collections.singletonMap("viewtype", "f7"));
        // With viewtype f7 both columns have a null default and no items.
        assertEquals("null [] null []", column(v, 0) + " " + column(v, 1));
    }

    @Test
    void columnsAreRebuiltOnlyWhenTheFilterModeChanges() {
        ListView v = open(1L, "fpm");
        DynamicObject dim = BusinessDataServiceHelper.loadSingle(201L, "fpm_dimension");
        dim.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{dim});
        // Switching with -1 leaves the column as built, still listing the now-disabled 201;
        // switching with 1 rebuilds it from current data.
        v.switchFilterMode(-1);
        assertEquals(" [201:组织, 203:度量]", column(v, 1));
        v.switchFilterMode(1);
        assertEquals(" [203:度量]", column(v, 1));
    }
}
