/*
 * Tests the plan execution record list. It covers which rows the default system filter and
 * authorisation allow, and the filter panel options and F7 scopes. It also covers search across
 * systems, link-search child lists, refused deletion, bill code links, and how base data ids are
 * shown as names. Each test resets the driver, loads the plan execute data and logs in as user 1;
 * one test switches to user 3, who has no authorisation. Column strings read as the selected
 * default value, a space, then the offered id:name options.
 */
package kd.tmc.fpm.formplugin.planexecute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static kd.tmc.fpm.Views.column;
import static kd.tmc.fpm.Views.ids;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListField;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;
import kd.bos.stub.host.ListView;

/**
 * 计划执行记录列表（fpm_executeplan）：授权过滤面板、行的过滤、删除、业务单据穿透和基础资料名称
 */
class PlanExecuteListTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("planexecute/data.json");
        Driver.login(1L, "fpm");
    }

    static ListView open() {
        return Driver.openList("fpm_executeplan", null);
    }

    /**
     * Opens the filter F7 for a field and returns its list filters followed by the ids it lists,
     * for example "[id in [11, 12]] [11, 12]".
     */
    static String f7(ListView v, String field) {
        FormView f7 = v.filterF7(field);
        return ((ListShowParameter) f7.getFormShowParameter()).getListFilterParameter().getQFilters() + " "
                + ids((ListView) f7);
    }

    @Test
    void listShowsAuthorisedRowsOfDefaultSystemWithBaseDataNames() {
        ListView v = open();
        assertEquals(Arrays.asList("[form] bos_list list=fpm_executeplan MainNewTabPage {}"), Screen.lines());
        // 1002 已删除，1003 体系未授权，1004 不在默认体系
        assertEquals(Arrays.asList(1001L, 1005L), ids(v));
        // System 11 is the default value, and both authorised systems are offered.
        assertEquals("11 [11:体系A, 12:体系B]", column(v, 0));
        // 只有授权的组织（111），未启用的币别（122）不列出
        assertEquals(" [111:总部]", column(v, 1));
        assertEquals(" [121:人民币]", column(v, 2));
        DynamicObject first = v.getListRows().get(0);
        DynamicObject second = v.getListRows().get(1);
        // Company ids are replaced by names; ids with no matching name, such as 999, keep their
        // stored value.
        assertEquals("华南公司", first.getString("company"));
        assertEquals("77", first.getString("settlementtype"));
        assertEquals("999", second.getString("company"));
    }

    @Test
    void searchOnOtherSystemStoresDefaultAndDropsOrgConditions() {
        ListView v = open();
        // Searching on system 12 together with org 111 drops the org condition, because it belongs
        // to the panel's previous system; system 12 then offers no org.
        v.search("bodysys.name", 12L, "reportorg.name", 111L);
        assertEquals(Arrays.asList(1004L), ids(v));
        assertEquals("12 [11:体系A, 12:体系B]", column(v, 0));
        assertEquals(" []", column(v, 1));
        // 同一体系下的组织条件保留
        v.search("reportorg.name", 111L);
        // With system 12 already chosen, the org 111 condition is kept and no row matches.
        assertEquals(Arrays.asList(), ids(v));

        ListView again = open();
        // A freshly opened list starts on system 12, which the earlier search stored as the
        // default.
        assertEquals(Arrays.asList(1004L), ids(again));
        assertEquals("12 [11:体系A, 12:体系B]", column(again, 0));
    }

    @Test
    void twoFieldsOfOneBaseDataTypeBothGetNames() {
        // 结算方式也取组织：1001 的两个字段同为 bos_org，77 不是组织
        DynamicObject dim = BusinessDataServiceHelper.loadSingle(2L, "fpm_detaildim");
        dim.set("membertype", "basedata");
        dim.set("basedatatype", "bos_org");
        SaveServiceHelper.save(new DynamicObject[]{dim});
        DynamicObject first = open().getListRows().get(0);
        assertEquals("华南公司 77", first.getString("company") + " " + first.getString("settlementtype"));
    }

    @Test
    void columnsAreBuiltOncePerFilterMode() {
        ListView v = open();
        // Currency 122 is enabled after the list was built: returning to mode 0 keeps its old
        // columns, while switching to mode 1 builds them again and lists both currencies.
        DynamicObject usd = BusinessDataServiceHelper.loadSingle(122L, "fpm_member");
        usd.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[]{usd});
        v.switchFilterMode(0);
        assertEquals(" [121:人民币]", column(v, 2));
        v.switchFilterMode(1);
        assertEquals(" [121:人民币, 122:美元]", column(v, 2));
        assertEquals(Arrays.asList(1001L, 1005L), ids(v));
    }

    @Test
    void filterF7IsLimitedToAuthorisedScope() {
        ListView v = open();
        assertEquals("[id in [11, 12]] [11, 12]", f7(v, "bodysys.name"));
        // The org F7 is limited to authorised org ids and to enabled org members of the default
        // system; the currency F7 has no id limit.
        assertEquals("[id in [111], enable = '1', bodysystem = 11, dimtype = 'org'] [111]", f7(v, "reportorg.name"));
        assertEquals("[enable = '1', bodysystem = 11, dimtype = 'currency'] [121]", f7(v, "currency.name"));

        // 没有任何授权：没有行、下拉项为空、F7 按体系 -1
        Driver.login(3L, "fpm");
        ListView none = open();
        assertEquals(Arrays.asList(), ids(none));
        assertEquals(" []", column(none, 0));
        assertEquals(" []", column(none, 1));
        assertEquals("[bodysystem = -1] []", f7(none, "reportorg.name"));
        assertEquals("[bodysystem = -1] []", f7(none, "currency.name"));
    }

    @Test
    void linkSearchChildDropsPanelConditionsAndHidesPanel() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("fpm_executeplan");
        p.setCustomParam("param_from_link_search_child", true);
        p.getListFilterParameter().getQFilters().add(new QFilter("id", "in", Arrays.asList(1002L, 1003L, 1004L)));
        // As a link-search child over 1002 to 1004, deleted 1002 is listed, 1003 stays out for
        // lack of system authorisation, and the filter panel and toolbar are hidden.
        ListView v = (ListView) Driver.open(p);
        // 面板的默认体系条件去掉，删除标记不再过滤，体系授权仍在
        assertEquals(Arrays.asList(1002L, 1004L), ids(v));
        assertFalse(v.isVisible("filtercontainerap"));
        assertFalse(v.isVisible("baritemap"));
    }

    @Test
    void deleteIsRefused() {
        ListView v = open();
        v.selectListRows(1001L);
        // The delete operation fails and the record can still be loaded.
        assertFalse(v.invokeOperation("delete").isSuccess());
        assertEquals("[tip] 不允许删除执行记录，请从业务单据进行逆向操作。", Screen.lines().get(1));
        assertEquals(2, Screen.lines().size());
        assertEquals(1001L, BusinessDataServiceHelper.loadSingle(1001L, "fpm_executeplan").getLong("id"));
    }

    @Test
    void bizBillCodeOpensSourceBillOrTellsItIsDeleted() {
        ListView v = open();
        // Row 0 (1001) opens pay bill 601 with its title, while row 1 (1005) has a deleted source
        // bill and gets a tip.
        v.hyperLinkClick("bizbillcode", 0);
        v.hyperLinkClick("bizbillcode", 1);
        // 其他字段的链接照平台打开执行记录
        v.hyperLinkClick("billno", 1);
        assertEquals(Arrays.asList("[form] bos_list list=fpm_executeplan MainNewTabPage {}",
                "[form] paybill pk=601 MainNewTabPage \"付款单\" {}",
                "[tip] 业务单据已删除。",
                "[form] fpm_executeplan pk=1005 VIEW MainNewTabPage {}"), Screen.lines());
    }

    @Test
    void providerLeavesListWithoutSystemColumn() {
        // A provider built by hand, with only id and company as fields, returns 1001's company as
        // its stored id 501 rather than the name the list shows.
        PlanExecuteListDataProvider provider = new PlanExecuteListDataProvider();
        provider.setEntityId("fpm_executeplan");
        provider.setListFields(Arrays.asList(new ListField("id"), new ListField("company")));
        provider.setQFilters(Arrays.asList(new QFilter("id", "=", 1001L)));
        assertEquals("501", provider.getData(0, -1).get(0).getString("company"));
    }
}
