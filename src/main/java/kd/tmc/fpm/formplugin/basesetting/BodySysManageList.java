/*
 * Serves the list of systems: it narrows the rows shown, checks the selection before backup and
 * export, and runs each as a background job whose result returns through closedCallBack. Backup
 * goes sysCopy → getSystemCopyJob → JobForm under action id "systemCopyCloseCallBack". Export goes
 * export → JobFormInfoHelper under "bodysys_export". Each step rereads the current selection from
 * getSelectedRows, so only the checks in beforeItemClick and beforeDoOperation limit a job to one
 * row.
 */
package kd.tmc.fpm.formplugin.basesetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.task.ReportImportDataClickTask;
import kd.tmc.fpm.business.task.SystemExportTask;
import kd.tmc.fpm.business.task.result.TaskResult;
import kd.tmc.fpm.common.enums.AppTypeEnum;
import kd.tmc.fpm.common.helper.ModelHelper;
import kd.tmc.fpm.formplugin.helper.JobFormInfoHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 体系管理列表插件
 */
public class BodySysManageList extends AbstractListPlugin {

    /**
     * Adds filters to the list query. In the CFF F7 case it adds only the permission and
     * enabled-status filters and returns early. Otherwise it adds those two only when the list is
     * not a lookup, and always appends the app-isolation filter.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        List<QFilter> qFilters = e.getQFilters();
        // Returning here means a list opened from the CFF source never gets the isolation filter
        // added at the end.
        if (isFromCffF7(listShowParameter)) {
            qFilters.add(ModelHelper.getAllAuthQFilter());
            qFilters.add(new QFilter("applyrereportentry.rereporttypestatus", "=", "enable"));
            return;
        }
        //非F7选择的时候只显示启用状态的体系
        boolean lookUp = listShowParameter.isLookUp();
        // A lookup (F7) list skips these filters, so it can show systems in any status.
        if (!lookUp) {
            qFilters.add(ModelHelper.getAllAuthQFilter());
            qFilters.add(new QFilter("applyrereportentry.rereporttypestatus", "=", "enable"));
        }
        // 增加隔离
        String appId = listShowParameter.getAppId();
        // The isolation filter is keyed by both the app id and the list's bill form id.
        String entityId = listShowParameter.getBillFormId();
        qFilters.add(ModelHelper.appIsolationQFilter(appId, entityId));
    }

    // 检查是否来自CFF应用的F7
    private boolean isFromCffF7(ListShowParameter listShowParameter) {
        // The app id comes from the view's own show parameter, while "source" is read from the
        // parameter passed in. A null app id counts as not CFF.
        String appId = getView().getFormShowParameter().getAppId();
        if (appId == null) {
            return false;
        }
        return appId.equals(AppTypeEnum.CFF.getCode()) && "sync_fpm_system".equals(listShowParameter.getCustomParam("source"));
    }

    /**
     * 操作前的操作
     *
     * @param evt 操作类入参
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // The primary keys go into a Set, so the same key selected twice counts once. For
        // "bar_copy" exactly one key must remain, or the click is cancelled with a tip; other
        // items pass unchecked.
        String itemKey = evt.getItemKey();
        ListSelectedRowCollection collection = this.getSelectedRows();
        Set<Object> pkIds = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        switch (itemKey) {
            case "bar_copy":
                if (pkIds.size() < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要备份的体系数据。", "BodySysManageList_1", "tmc-fpm-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                if (pkIds.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("不支持批量备份，请选择1条数据。", "BodySysManageList_2", "tmc-fpm-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                break;
            default:
        }
    }


    /**
     * Routes by operate key to a refresh, the backup job or the export job. The job-based keys
     * return later through closedCallBack.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        switch (operateKey) {
            case "deleteop":
                // Reloads the list so deleted rows stop showing.
                this.getView().invokeOperation("refresh");
                break;
            case "sys_copy":
                sysCopy();
                break;
            case "bodysys_export":
                export();
                break;
            default:
        }
    }

    /**
     * Collects the distinct selected keys as Long and starts SystemExportTask with them and this
     * page's id. Nothing starts if no row is selected. Its close callback id "bodysys_export"
     * sends the result to handleSystemExport.
     */
    private void export() {
        ListSelectedRowCollection collection = this.getSelectedRows();
        List<Long> systemIds = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).map(Long.class::cast).distinct().collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(systemIds)) {
            JobFormInfoHelper.dispatch(JobFormInfoHelper.getJobFormInfoParam()
                    .setFormView(getView())
                    .setTaskClassName(SystemExportTask.class.getName())
                    .setName(ResManager.loadKDString("体系导出调度任务", "BodySysManageList_9", "tmc-fpm-formplugin"))
                    .setCaption(ResManager.loadKDString("执行体导出调度任务", "BodySysManageList_10", "tmc-fpm-formplugin"))
                    .addParam("systemIds", systemIds)
                    .addParam("pageId", this.getView().getPageId())
                    .setClickClassName(ReportImportDataClickTask.class.getName())
                    .setCloseCallBack(new CloseCallBack(this, "bodysys_export")));
        }
    }

    /**
     * Any callback with null return data is dropped before routing. "bodysys_import" falls through
     * to default, so closing the import dialog does nothing here.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (Objects.isNull(e.getReturnData())) {
            return;
        }
        switch (e.getActionId()) {
            case "systemCopyCloseCallBack":
                handleSystemCopyCallBack(e);
                break;
            case "bodysys_export":
                handleSystemExport(e);
                break;
            case "bodysys_import":
            default:
        }
    }

    /**
     * A null parsed result ends quietly. A failed task shows its error message. A successful one
     * starts a browser download of the "exportUrl" value from the result.
     */
    private void handleSystemExport(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        TaskResult taskResult = JobFormInfoHelper.parseTaskResult(returnData);
        if (taskResult == null) {
            return;
        }
        if (!taskResult.isSuccess()) {
            String errorMessage = taskResult.getErrorMessage();
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("执行体系导出任务异常：%1$s", "BodySysManageList_7", "tmc-fpm-formplugin"), errorMessage));
            return;
        }
        getView().download(taskResult.getResultInfo("exportUrl", String.class));
    }

    /**
     * Expects a Map whose "taskinfo" entry is a JSON TaskInfo. The task's data is a JSON map
     * holding a boolean "success" and, on failure, a list "errorMessage". Any other shape, or a
     * task not yet ended, returns without showing anything.
     */
    private void handleSystemCopyCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> result = (Map)returnData;
        String taskInfoStr = (String) result.get("taskinfo");
        if (EmptyUtil.isEmpty(taskInfoStr)) {
            return;
        }
        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
        // 任务启动后要等待任务结束才会回调回来此流程
        if (!taskInfo.isTaskEnd()) {
            return;
        }
        String data = taskInfo.getData();
        Map<String, Object> mapData = SerializationUtils.fromJsonString(data, Map.class);
        boolean success = (boolean)mapData.get("success");
        if (!success) {
            List<String> errorMessage = (List)mapData.get("errorMessage");
            if (!CollectionUtils.isEmpty(errorMessage)) {
                // Messages are joined with line breaks, e.g. ["x","y"] becomes "…：x\ny。".
                String errMsg = String.format(ResManager.loadKDString("执行体系备份任务异常：%1$s。", "BodySysManageList_5", "tmc-fpm-formplugin"),
                        errorMessage.stream().reduce((a, b) -> a + '\n' + b).orElse(""));
                // A message that already ends in 。 leaves 。。 after the template's own full stop.
                // When 。。 appears anywhere, the last character is cut, e.g. "…：失败。。" becomes
                // "…：失败。".
                int repeatFullStopStrLastIdx = errMsg.lastIndexOf("。。");
                if (repeatFullStopStrLastIdx >= 0) {
                    errMsg = errMsg.substring(0, errMsg.length() - 1);
                }
                getView().showErrorNotification(errMsg);
            }
        } else {
            // Refreshes after success so the new backup shows in the list.
            getView().showSuccessNotification(ResManager.loadKDString("体系备份成功。", "BodySysManageList_6", "tmc-fpm-formplugin"));
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 体系备份
     */
    private void sysCopy() {
        // Gathers every selected key, but getSystemCopyJob uses only the first. The check on
        // "bar_copy" in beforeItemClick is what keeps this to one row.
        ListSelectedRowCollection collection = this.getSelectedRows();
        List<Object> systemIds = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        // With no selection no job is built, which also keeps systemIds.get(0) in getSystemCopyJob
        // from running on an empty list.
        if (!CollectionUtils.isEmpty(systemIds)) {
            JobFormInfo systemCopyJob = getSystemCopyJob(systemIds, getView());
            CloseCallBack closeCallBack = new CloseCallBack(this, "systemCopyCloseCallBack");
            systemCopyJob.setCloseCallBack(closeCallBack);
            JobForm.dispatch(systemCopyJob, getView());
        }
    }

    /**
     * Builds a realtime, non-stoppable backup job run as the current user, org and language, under
     * a fresh random job id. Its params are the first system id, the page id and the service app
     * id. systemIds must not be empty, since element 0 is read unguarded.
     */
    public static JobFormInfo getSystemCopyJob(List<Object> systemIds, IFormView formView) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(formView.getFormShowParameter().getServiceAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setTaskClassname("kd.tmc.fpm.business.task.SystemBackupsTask");
        jobInfo.setName(ResManager.loadKDString("体系备份调度任务", "BodySysManageList_3", "tmc-fpm-formplugin"));
        jobInfo.setCanStop(false);
        // The request context holds the user id as a string, so it is parsed to a long for the
        // job.
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        jobInfo.setRunByOrgId(RequestContext.get().getOrgId());
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setCaption(ResManager.loadKDString("执行体系备份调度任务", "BodySysManageList_4", "tmc-fpm-formplugin"));
        jobInfo.setId(UUID.randomUUID().toString());
        Map<String, Object> params = new HashMap<>(8);
        params.put("systemId", systemIds.get(0));
        params.put("pageId", formView.getPageId());
        params.put("appId", formView.getFormShowParameter().getServiceAppId());
        jobInfo.setParams(params);
        JobFormInfo jobFormInfo = new JobFormInfo();
        jobFormInfo.setJobInfo(jobInfo);
        // The job may move to the background but cannot be stopped, matching setCanStop(false) on
        // the JobInfo above.
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(false);
        jobFormInfo.setClickClassName("kd.tmc.fpm.business.task.ReportImportDataClickTask");
        return jobFormInfo;
    }

    /**
     * For export, exactly one distinct row must be selected, or the operation is cancelled with a
     * tip; export itself would accept many keys. For import, a modal "fpm_bodysysimport" form
     * opens, and the operation is not cancelled.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        ListSelectedRowCollection collection = this.getSelectedRows();
        Set<Object> pkIds = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        switch (operate.getOperateKey()) {
            case "bodysys_export":
                if (pkIds.size() != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据进行导出。", "BodySysManageList_8", "tmc-fpm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                break;
            case "bodysys_import":
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("fpm_bodysysimport");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The callback id "bodysys_import" is routed in closedCallBack but leads to no
                // handling.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "bodysys_import"));
                this.getView().showForm(formShowParameter);
                break;
            default:
        }
    }
}
