/*
 * Controls the match-rule list. Rows are limited to authorized systems and to the fetch purposes
 * of the current app. The system the user picked in the filter is remembered in the page cache
 * under "MATCH_RULE_BODY_SYS_ID_KEY". The "new" and "controlconfig" toolbar operations depend on
 * that key: they are cancelled with a tip when no system has been picked. setFilter is the only
 * place that writes the key, so the operations depend on a filter having been applied first.
 */
package kd.tmc.fpm.formplugin.basesetting;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fpm.common.enums.AppTypeEnum;
import kd.tmc.fpm.common.enums.MatchRuleFetchPurposeEnum;
import kd.tmc.fpm.common.helper.FpmHelper;
import kd.tmc.fpm.common.helper.ModelHelper;

/**
 * @Description 取数规则管理的List插件
 *
 */
public class MatchRuleList extends AbstractListPlugin {
    private static final Log logger = LogFactory.getLog(MatchRuleList.class);
    private static final String MATCH_RULE_LIST_TOOLBAR_NEW = "new";
    private static final String MATCH_RULE_LIST_TOOLBAR_CONTROLCONFIG = "controlconfig";

    /**
     * Caches the value of the user's bodysys.id condition as a string, or null when there is none,
     * so clearing the system filter also clears the cache entry. The authorized-system and
     * fetch-purpose conditions are then added to the same list, and they narrow the query further.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        logger.info(String.format("过滤条件，%s", JSON.toJSONString(qFilters)));
        QFilter qFilterByKey = FpmHelper.getQFilterByKey(qFilters, "bodysys.id");
        getPageCache().put("MATCH_RULE_BODY_SYS_ID_KEY", qFilterByKey != null ? qFilterByKey.getValue().toString() : null);
        logger.info(String.format("getPageCache，%s", getPageCache().get("MATCH_RULE_BODY_SYS_ID_KEY")));
        //设置授权体系过滤条件
        List<Long> modelIdList = ModelHelper.getAuthModelId(getView().getFormShowParameter().getAppId());
        qFilters.add(new QFilter("bodysys.id", "in", modelIdList));
        // 应用形态，过滤取数目的
        qFilters.add(getAppIsoQFilter());
    }

    /**
     * 获取过滤条件，取数目的根据应用进行过滤
     * 资金计划的提供预测和实际过滤条件
     * 其他应用的提供计划报告和执行控制的过滤条件
     *
     * @return Q过滤器
     */
    private QFilter getAppIsoQFilter() {
        String appId = getView().getFormShowParameter().getAppId();
        // The CFF app gets forecast and practical. Any other app id gets plan report and execute
        // control.
        if (AppTypeEnum.CFF.getCode().equals(appId)) {
            return new QFilter("fetchpurpose", "in", Arrays.asList(MatchRuleFetchPurposeEnum.FORECAST.getCode(), MatchRuleFetchPurposeEnum.PRACTICAL.getCode()));
        }
        return new QFilter("fetchpurpose", "in", Arrays.asList(MatchRuleFetchPurposeEnum.PLAN_REPORT.getCode(), MatchRuleFetchPurposeEnum.EXECUTE_CONTROL.getCode()));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Other operation keys pass through unchanged.
        switch (operateKey) {
            case MATCH_RULE_LIST_TOOLBAR_NEW:
                checkBodySysIfNeedCancel(args);
                break;
            case MATCH_RULE_LIST_TOOLBAR_CONTROLCONFIG:
                openControlConfigForm(args);
                break;
            default:
                break;
        }
    }

    // 构建取数目的,资金计划应用形态取数目的
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The fetchpurpose options are replaced with the same purposes getAppIsoQFilter allows.
        // The user is therefore only offered values the list can actually show.
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            if (commonFilterColumn.getFieldName().equals("fetchpurpose")) {
                commonFilterColumn.setComboItems(getComboItemsByAppID());
            }
        }
    }

    /**
     * 根据应用ID获取到取数目的的comboItems
     *
     * @return 返回对应应用ID的comboItems
     */
    private List<ComboItem> getComboItemsByAppID() {
        List<ComboItem> comboItems = new ArrayList<>(2);
        String appId = getView().getFormShowParameter().getAppId();
        List<MatchRuleFetchPurposeEnum> matchRuleFetchPurposeEnumList;
        if (AppTypeEnum.CFF.getCode().equals(appId)) {
            // The order of this list sets the order of the combo items.
            matchRuleFetchPurposeEnumList = Arrays.asList(MatchRuleFetchPurposeEnum.FORECAST, MatchRuleFetchPurposeEnum.PRACTICAL);
        } else {
            matchRuleFetchPurposeEnumList = Arrays.asList(MatchRuleFetchPurposeEnum.PLAN_REPORT, MatchRuleFetchPurposeEnum.EXECUTE_CONTROL);
        }
        for (MatchRuleFetchPurposeEnum matchRuleFetchPurposeEnum : matchRuleFetchPurposeEnumList) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(matchRuleFetchPurposeEnum.getName()));
            item.setValue(matchRuleFetchPurposeEnum.getCode());
            comboItems.add(item);
        }
        return comboItems;
    }

    // 打开执行时间配置
    private void openControlConfigForm(BeforeDoOperationEventArgs args) {
        // If no system is cached, a tip is shown and nothing opens. Otherwise the fpm_executetime
        // list opens in a new main tab and gets the system id as a custom parameter under the same
        // key. The operation is then cancelled, so only the form opens.
        checkBodySysIfNeedCancel(args);
        if (args.isCancel()){
            return;
        }
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("fpm_executetime");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String bodySys = getPageCache().get("MATCH_RULE_BODY_SYS_ID_KEY");
        listShowParameter.getCustomParams().put("MATCH_RULE_BODY_SYS_ID_KEY", bodySys);
        getView().showForm(listShowParameter);
        args.setCancel(true);
    }

    /**
     * 校验取数规则过滤条件的体系 如果没有需要提示且停止操作
     * @param beforeDoOperationEventArgs 操作
     */
    private void checkBodySysIfNeedCancel(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        String modelId = getPageCache().get("MATCH_RULE_BODY_SYS_ID_KEY");
        // A missing or empty cached value both count as no system chosen.
        if (StringUtils.isEmpty(modelId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择体系过滤条件。", "MatchRuleList_0", "tmc-fpm-formplugin"));
            beforeDoOperationEventArgs.setCancel(true);
        }
    }

}
