/*
 * Serves the list of plan execution records ("fpm_executeplan"). Every query is limited to the
 * body systems the user is authorised for. In normal mode, records flagged as deleted are also
 * hidden. When the list is opened as a link-search child, the filter container conditions are
 * cleared and the filter panel and toolbar are hidden. Delete is always refused, and rows come
 * from PlanExecuteListDataProvider so base-data columns show names. Clicking the business bill
 * code opens the source bill in a new tab.
 */
package kd.tmc.fpm.formplugin.planexecute;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.formplugin.common.FpmFilterBaseList;
import kd.tmc.fpm.formplugin.helper.LinkSearchSubFormHelper;

/**
 * @Description: 计划执行记录 列表插件
 */
public class PlanExecuteList extends FpmFilterBaseList {

    @Override
    protected String getAuthEntityName() {
        return "fpm_executeplan";
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // Conditions are added to the event's own filter list, so everything added below becomes
        // part of the list query together with what super.setFilter put there.
        List<QFilter> qFilters = e.getQFilters();
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // The custom parameter is only present when a caller sets it. A missing value is null and
        // is treated as false, which selects normal mode.
        Boolean isFormLinkSearchChild = formShowParameter.getCustomParam("param_from_link_search_child");
        // 从联查子页面打开时去掉过滤容器的条件，否则添加过滤条件
        if (Objects.nonNull(isFormLinkSearchChild) && isFormLinkSearchChild) {
            LinkSearchSubFormHelper.removeListFilterContainerFilters(formShowParameter, e);
        } else {
            // 不显示已删除数据
            qFilters.add(new QFilter("deleteflag", "=", "0"));
        }
        // 添加系统权限控制
        qFilters.add(new QFilter("bodysys", "in", getAuthBodySystemIds()));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "delete":
                // Delete is refused before it runs. The tip is shown and the operation is
                // cancelled, while every other operation key falls through unchanged.
                this.getView().showTipNotification(ResManager.loadKDString("不允许删除执行记录，" +
                        "请从业务单据进行逆向操作。", "PlanExecuteList_1", "tmc-fpm-formplugin"));
                args.setCancel(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Reads the same flag as setFilter, so the hidden panels and the cleared filters always go
        // together.
        Boolean isFormLinkSearchChild = getView().getFormShowParameter().getCustomParam("param_from_link_search_child");
        if (Objects.nonNull(isFormLinkSearchChild) && isFormLinkSearchChild) {
            // 联查子页面隐藏过滤面板和工具栏
            getView().setVisible(Boolean.FALSE, "filtercontainerap", "baritemap");
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces the default provider so each loaded page passes through
        // PlanExecuteListDataProvider.getData, which turns base-data IDs into names.
        args.setListDataProvider(new PlanExecuteListDataProvider());
    }

    @Override
    protected String getBodySystemProp() {
        // Property names handed to the base list class for its body system, report org and
        // currency handling. They must match fields of "fpm_executeplan".
        return "bodysys";
    }

    @Override
    protected String getReportOrgProp() {
        return "reportorg";
    }

    @Override
    protected String getCurrencyProp() {
        return "currency";
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        BillList billList = this.getControl("billlistap");
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        // The clicked row's primary key is the execution record ID, and the cast assumes keys are
        // Long.
        Long executePlanId = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
        if (EmptyUtil.equals("bizbillcode", fieldName)) {
            // 业务单据编号穿透
            // 读取来源单据序时薄标识
            DynamicObject dynamicObject = TmcDataServiceHelper.loadSingle(executePlanId, "fpm_executeplan");
            // The primary key of the "billbizetype" base data is used as an entity number. It
            // serves both to read the source entity's metadata and to query that entity.
            String billBizeType = (String) dynamicObject.getDynamicObject("billbizetype").getPkValue();
            String bizBillCode = dynamicObject.getString("bizbillcode");
            // Default link handling is cancelled only for "bizbillcode". Clicks on other fields
            // keep the platform behaviour.
            args.setCancel(true);
            MainEntityType srcMainET = EntityMetadataCache.getDataEntityType(billBizeType);
            // The source bill is matched by its bill number only. If no row matches, the user is
            // told the bill was deleted and nothing opens.
            DynamicObject queryOne = QueryServiceHelper.queryOne(billBizeType, "id", new QFilter[]{new QFilter("billno", "=", bizBillCode)});
            if (Objects.isNull(queryOne)) {
                getView().showTipNotification(ResManager.loadKDString("业务单据已删除。", "PlanExecuteList_0", "tmc-fpm-formplugin"));
                return;
            }
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId(billBizeType);
            // Opens the source bill by ID in a new main tab, captioned with the entity's display
            // name.
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setCaption(srcMainET.getDisplayName().toString());
            billShowParameter.setPkId(queryOne.get("id"));
            this.getView().showForm(billShowParameter);
        }
    }
}
