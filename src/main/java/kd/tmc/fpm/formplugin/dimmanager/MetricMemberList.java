/*
 * Backs the metric list page. setFilter limits rows to the selected body system's metric-dimension
 * members for the current application and caches the system id under bodysystem.id, and
 * filterContainerInit uses that id as the filter's default. Before the add button opens the edit
 * form, beforeItemClick finds the highest existing number for the system and caches the next one
 * under MetricNumber. The edit page reads both keys from its parent view, so the cache is shared
 * state between this list and MetricMemberEdit.
 */
package kd.tmc.fpm.formplugin.dimmanager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.common.enums.AppTypeEnum;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.enums.MetricMemberUseTypeEnum;
import kd.tmc.fpm.formplugin.basesetting.FpmBaseFilterPlugin;

/**
 * @Description : 度量、指标列表页
 **/
public class MetricMemberList extends FpmBaseFilterPlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // btn_addmember is a toolbar item, so it is reported through beforeItemClick, where the
        // next number is prepared.
        this.addItemClickListeners("btn_addmember");
    }

    @Override
    protected String getBodySystemProp() {
        return "bodysystem";
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Presets the body system filter to the id cached by setFilter; when nothing is cached yet
        // the method returns and the filter keeps its own default.
        String modelId = this.getPageCache().get("bodysystem.id");
        if (modelId == null){
            return;
        }
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        CommonFilterColumn filterColumn = (CommonFilterColumn) commonFilterColumns.stream()
                .filter(c -> c.getFieldName().equals("bodysystem.name")).findFirst().get();
        filterColumn.setDefaultValue(modelId);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        QFilter systemFilter = qFilters.stream().filter(i -> i.getProperty().startsWith("bodysystem")).findFirst().orElse(null);
        // Without any body system condition, a constant-false filter is added so the list shows no
        // rows until a system is chosen.
        if (systemFilter == null) {
            systemFilter = new QFilter("1", "!=", 1);
            qFilters.add(systemFilter);
            return;
        }
        String property = systemFilter.getProperty();
        // Only a filter on bodysystem.id goes further; other bodysystem properties do not get the
        // metric and application filters below.
        if (!"bodysystem.id".equals(property)) {
            return;
        }
        // The value may arrive as list text such as [101, 102]; only the first id, 101, is kept
        // and cached for the add button and the filter default.
        String modelId = systemFilter.getValue().toString();
        if (modelId.contains("[")) {
            String[] modelIdArr = modelId.replace("[", "").replace("]", "").split(",");
            modelId = modelIdArr[0].trim();
        }
        this.getPageCache().put("bodysystem.id", modelId);
        QFilter filter = new QFilter("dimtype","=",DimsionEnums.METRIC.getNumber());
        qFilters.add(filter);
        qFilters.add(this.getAppIsoQFilter());
    }

    /**
     * Separates members by application: CFF sees only FORECAST-use metrics and every other app
     * sees all but FORECAST, matching the options the edit form offers.
     */
    private QFilter getAppIsoQFilter() {
        String appId = getView().getFormShowParameter().getAppId();
        if (AppTypeEnum.CFF.getCode().equals(appId)) {
            return new QFilter("metricuse", "=", MetricMemberUseTypeEnum.FORECAST.getValue());
        }
        return new QFilter("metricuse", "!=", MetricMemberUseTypeEnum.FORECAST.getValue());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        final String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "btn_addmember":
                String systemId = this.getPageCache().get("bodysystem.id");
                if(EmptyUtil.isEmpty(systemId)){
                    this.getView().showTipNotification(ResManager.loadKDString("请选择体系","MetricMemberList_4",
                            "tmc-fpm-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                // Loads every metric member of the system, preset ones included, and sorts them by
                // the digits after the first character, highest first. For example, M007, M012 and
                // M003 give 12, so the next value is 13, padded to M013. A next value of 9 becomes
                // M009, and 100 or more is used as is, for example M100.
                QFilter filter = new QFilter("bodysystem","=",Long.valueOf(systemId));
                filter.and(new QFilter("dimtype","=",DimsionEnums.METRIC.getNumber()));
                DynamicObject[] metrics = TmcDataServiceHelper.load("fpm_member", "id,number", new QFilter[]{filter});
                List<DynamicObject> sortedList = Arrays.stream(metrics).sorted(Comparator.comparing(o -> {
                    String number = o.getString("number");
                    return Integer.valueOf(number.substring(1));
                }, Comparator.reverseOrder())).collect(Collectors.toList());
                DynamicObject firstMetric = sortedList.get(0);
                String number = firstMetric.getString("number");
                String endNumberStr = number.substring(1);
                String finalStr = "M";
                int endNum = Integer.parseInt(endNumberStr) + 1;
                // 编号补齐为三位数字
                if(endNum < 10){
                    finalStr = finalStr + "00" + endNum;
                } else if (endNum < 100){
                    finalStr = finalStr + "0" + endNum;
                } else {
                    finalStr = finalStr + endNum;
                }
                this.getPageCache().put("MetricNumber",finalStr);
                break;
            default:
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        if ("chkdisable".equals(key)) {
            // The chkdisable operation goes on to invoke the disable operation on the list view.
            this.getView().invokeOperation("disable");
        }

    }
}
