/*
 * Guards and carries out two list actions on the selected record: opening the smart-collect
 * execution form and opening its collect log. beforeDoOperation lets either action run only when
 * the selection holds at most one distinct id. afterDoOperation then routes a successful "genbill"
 * to intelligentCollect and a successful "collectlog" to trackUp. Both open a further form whose
 * custom parameters carry the selected record's id or its related log ids.
 */
package kd.tmc.fpm.formplugin.collet.plan;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;
import kd.tmc.fpm.common.enums.LinkSearchSubTypeEnum;

public class SmartCollectPlanList extends AbstractTmcListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        AbstractOperate operate = (AbstractOperate)evt.getSource();
        String opKey = operate.getOperateKey();
        // Both branches reduce the selection to distinct ids, so several selected rows with the
        // same id count as one record. An empty selection is not cancelled here.
        if (StringUtils.equals(opKey, "genbill")) {
            List<Long> selectedIdList = getSelectedIdList();
            if (!CollectionUtils.isEmpty(selectedIdList)) {
                // The HashSet collapses duplicates: ids [5, 5] give size 1 and pass, while [5, 7]
                // give size 2, show the tip and cancel.
                Set<Long> ids = new HashSet<>(selectedIdList);
                if (ids.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一条记录，执行智能采集，生成收支计划采集单。", "SmartCollectPlanList_01", "tmc-fpm-formplugin"));
                    // Cancelling here keeps the operation from running, which limits what
                    // afterDoOperation later reads to a single record.
                    evt.setCancel(true);
                }
            }
        } else if (StringUtils.equals(opKey, "collectlog")) {
            List<Long> selectedIdList = getSelectedIdList();
            if (!CollectionUtils.isEmpty(selectedIdList)) {
                Set<Long> ids = new HashSet<>(selectedIdList);
                if (ids.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("不支持批量查看采集日志，请检查。", "SmartCollectPlanList_03", "tmc-fpm-formplugin"));
                    evt.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        OperationResult opRes = evt.getOperationResult();
        if (StringUtils.equals(opKey, "genbill") && opRes.isSuccess()) {
            // Only the first success id is used; the check in beforeDoOperation keeps the
            // selection to one distinct record.
            this.intelligentCollect(opRes.getSuccessPkIds().get(0));
        } else if (StringUtils.equals(opKey, "collectlog") && opRes.isSuccess()) {
            // The whole success-id list is passed on, but the pre-check leaves it with one
            // distinct id.
            List<Object> successPkIds = evt.getOperationResult().getSuccessPkIds();
            this.trackUp(successPkIds);
        }

    }

    /**
     * Opens the execution form modally, with the chosen record's id as the "schemeId" custom
     * parameter.
     */
    private void intelligentCollect(Object pkId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fpm_execsmartcollect");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("执行智能采集", "InOutPlanCollectList_10", "tmc-fpm-formplugin"));
        showParameter.setCustomParam("schemeId", pkId);
        this.getView().showForm(showParameter);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
    }

    private void trackUp(List<Object> schemeIds) {
        // Reads only the id of every row in the log entity "fpm_log_collectlog" whose collectcase
        // is one of the given ids.
        DynamicObjectCollection inOutColl =
            LogORM.create().query("fpm_log_collectlog", "id", new QFilter[] {new QFilter("collectcase", "in", schemeIds)}, -1, -1);
        // With no matching log rows, only a tip is shown and no form opens.
        if (CollectionUtils.isEmpty(inOutColl)) {
            this.getView().showTipNotification(ResManager.loadKDString("无关联数据", "SmartCollectPlanList_04", "tmc-fpm-formplugin"));
        } else {
            FormShowParameter showParameter = new FormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            // The list's own app id is used both as the opened form's app and as the
            // "checkRightAppId" parameter.
            showParameter.setAppId(appId);
            showParameter.getCustomParams().put("checkRightAppId", appId);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setFormId("fpm_linksubreport");
            showParameter.setCustomParam("FORM_ENTITY_NAME", "fpm_log_collectlog");
            showParameter.setCustomParam("SEARCH_ENTITY_NAME", "fpm_log_collectlog");
            // The log ids found above are handed over as ENTITY_IDS, so the opened sub-report is
            // given exactly those rows.
            showParameter.setCustomParam("ENTITY_IDS",
                inOutColl.stream().map(item -> item.get("id")).collect(Collectors.toList()));
            showParameter.setCustomParam("LIST_ENTITY_NAME", "fpm_log_collectlog");
            showParameter.setCustomParam("LINK_SEARCH_SUB_PARAM", LinkSearchSubTypeEnum.LINK_SEARCH_GATHER_LOGGER_SEARCH.getType().getName());
            String caption = ResManager.loadKDString("采集日志", "SmartCollectPlanList_02", "tmc-fpm-formplugin");
            showParameter.setCaption(caption);
            this.getView().showForm(showParameter);
        }
    }
}
