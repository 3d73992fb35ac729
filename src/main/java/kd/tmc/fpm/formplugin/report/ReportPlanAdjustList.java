/*
 * Drives the list of plan adjustment records (fpm_reportplan_adjust) and the chained submission
 * flow over the selected rows. Submitting first asks for confirmation, then reruns as
 * dataverifysubmit, which applies rule checks and an available-amount check through two lazily
 * created controllers before invoking the real submit. The class also serves as the verify view:
 * showVerifyResultDialog either asks for confirmation and then submits anyway, or opens the rule
 * check result form. The list is limited to authorised report organisations and to entries without
 * adjust custom page values, and unaudit is always refused.
 */
package kd.tmc.fpm.formplugin.report;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.mvc.controller.IPlanChangeManageController;
import kd.tmc.fpm.business.mvc.controller.IReportVerifyController;
import kd.tmc.fpm.business.mvc.controller.impl.PlanChangeManageController;
import kd.tmc.fpm.business.mvc.controller.impl.ReportVerifyControllerImpl;
import kd.tmc.fpm.business.mvc.service.dto.ReportRuleCheckDTO;
import kd.tmc.fpm.business.mvc.view.IReportVerifyView;
import kd.tmc.fpm.formplugin.common.FpmFilterBaseList;
import kd.tmc.fpm.formplugin.helper.LinkSearchSubFormHelper;
import kd.tmc.fpm.formplugin.helper.ReportRuleCheckHelper;
import kd.tmc.fpm.formplugin.helper.ReportShowHelper;

/**
 * 调整计划发起数据录入单列表
 */
public class ReportPlanAdjustList extends FpmFilterBaseList implements IReportVerifyView {
    /**
     * Created on first use by getReportVerifyController with this list as its view.
     */
    private IReportVerifyController verifyController;
    private IPlanChangeManageController iPlanChangeManageController;



    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only a successful upsearch reacts here; other operations and failed ones are left to the
        // base class.
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "upsearch":
                    trackUp();
                    break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String key = op.getOperateKey();
        switch(key){
            case "submitadjustplan":
                String notifyMessage = ResManager.loadKDString("提交前请确认主附表中所需调整的资金计划科目均已调整，是否继续提交？",
                        "ReportPlanAdjustPlugin_1", "tmc-fpm-formplugin");
                this.getView().showConfirm("", notifyMessage, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        new ConfirmCallBackListener("submit",this));
                // The first request is cancelled; a Yes in confirmCallBack starts dataverifysubmit
                // instead, so the real submit only comes after the checks.
                args.setCancel(true);
                break;
            case "dataverifysubmit":
                beforeDataVerifySubmitOp(args);
                break;
            case "audit":
                // The confirmAudit flag set by confirmCallBack is reset to 0 so it serves a single
                // audit; in both branches the audit goes ahead.
                String confirmAudit = this.getView().getPageCache().get("confirmAudit");
                if("1".equals(confirmAudit)){
                    getView().getPageCache().put("confirmAudit","0");
                    break;
                }else{
                    break;
                }
            case "unaudit":
                this.getView().showTipNotification(ResManager.loadKDString("计划调整单不支持反审核。若需要修改调整记录，请重新发起计划调整。",
                        "ReportPlanAdjustPlugin_7", "tmc-fpm-formplugin"));
                args.setCancel(true);
                break;
        }
    }

    private List<ReportRuleCheckDTO> initRuleCheckDTO() {
        // Primary keys of the selected rows are cast to Long, so keys of any other type would
        // throw here.
        List<Long> adjustIds = getSelectedRows().stream().map(d -> (Long) d.getPrimaryKeyValue()).collect(Collectors.toList());
        String selectFields = "id,originalreportids,reportorg.id,reportorg.name,reportperiod.id,reportperiod.name,reporttype.id";
        DynamicObjectCollection planAdjustList = QueryServiceHelper.query("fpm_reportplan_adjust",
                selectFields, new QFilter("id", "in", adjustIds).toArray());
        // The queried rows, the verify controller and the fixed arguments null, TRUE and FALSE go
        // to the helper, which builds the DTOs that beforeDataVerifySubmitOp iterates.
        return ReportRuleCheckHelper.initRuleCheckDTOForAdjustPlan(
                    planAdjustList, getReportVerifyController(),null, Boolean.TRUE,Boolean.FALSE);
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        // Each callback id leads to one follow-up: submit starts the verification pass, audit sets
        // the one-shot flag and reruns audit, and the available-amount confirmation goes straight
        // to submit without repeating the checks.
        if(Objects.equals(callBackId, "submit") && MessageBoxResult.Yes.equals(result)) {
            getView().invokeOperation("dataverifysubmit");
        }
        if(Objects.equals(callBackId, "audit") && MessageBoxResult.Yes.equals(result)) {
            getView().getPageCache().put("confirmAudit", "1");
            getView().invokeOperation("audit");
        }
        if(Objects.equals(callBackId, "submit_after_checked_available_amt") && MessageBoxResult.Yes.equals(result)) {
            getView().invokeOperation("submit");
        }
    }

    @Override
    protected String getAuthEntityName() {
        return "fpm_reportplan_adjust";
    }

    @Override
    protected String getBodySystemProp() {
        return "bodysys";
    }

    @Override
    protected String getReportOrgProp() {
        return "reportorg";
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        // The organisation filter relies on authMemberOrgIds already being cached as a JSON list
        // when filters are set.
        List<?> authMemberOrgIds = SerializationUtils.fromJsonString(getPageCache()
                .get("authMemberOrgIds"), List.class);
        qFilters.add(new QFilter("reportorg","in",authMemberOrgIds));
        // tipFlag 为 true 时不显示任何数据
        if (getPageCache().get("tipFlag") != null && "true".equals(getPageCache().get("tipFlag"))) {
            // 1 != 1 matches no row, so the list comes up empty while tipFlag is true.
            qFilters.add(new QFilter("1","!=",1));
        }

        // An entry row passes when adjust_custompage1 is null, or when both adjust_custompage1 and
        // adjust_custompage2 are 0; a row with 0 and 5 is excluded.
        QFilter qFilter = new QFilter(String.join(".", "adjust_entryentity", "adjust_custompage1")
                , "is null",null)
                .or(new QFilter(String.join(".", "adjust_entryentity", "adjust_custompage1"),"=",0L)
                        .and( new QFilter(String.join(".", "adjust_entryentity", "adjust_custompage2"),"=",0L))
                );
        qFilters.add(qFilter);
        ListShowParameter formShowParameter = (ListShowParameter)getView().getFormShowParameter();
        LinkSearchSubFormHelper.removeListFilterContainerFilters(formShowParameter, e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 隐藏过滤区
        LinkSearchSubFormHelper.hideControl(this.getView(), "filtercontainerap",
                // 按钮区 删除 提交
                "tbldel", "submit",
                // 查看校验结果
                "tblcheck");
    }

    private void trackUp() {
        BillList billList = getControl("billlistap");
        // Uses the row under the cursor, not the checked rows, and needs one to exist; its
        // mainreportid opens the plan view with false as the last argument.
        ListSelectedRow selectRow = billList.getCurrentSelectedRowInfo();
        Long recordId = (Long)selectRow.getPrimaryKeyValue();
        DynamicObject dbData = QueryServiceHelper.queryOne("fpm_reportplan_adjust",
                "mainreportid", new QFilter[]{new QFilter("id","=", recordId)});
        ReportShowHelper.showReportPlanView(this.getView(), dbData.get("mainreportid"), false);
    }

    protected IReportVerifyController getReportVerifyController() {
        if (null == verifyController) {
            verifyController = new ReportVerifyControllerImpl(this);
        }
        return verifyController;
    }

    protected IPlanChangeManageController getOrCreateReportController() {
        // Built once per plugin instance with a null first argument and this list as its view.
        if (null == iPlanChangeManageController) {
            iPlanChangeManageController = new PlanChangeManageController(null,this);
        }
        return iPlanChangeManageController;
    }

    public void showVerifyResultDialog(Map<String, String> customShowParameter) {
        // An available-amount result becomes a Yes/No question whose Yes submits; any other result
        // opens fpm_reportrulechecknotify modally with all the given parameters.
        if(Objects.equals("check_adjusted_available_amt", customShowParameter.get("verify_type"))) {
            String notifyMsg = customShowParameter.get("notify_msg");
            this.getView().showConfirm("", notifyMsg, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                    new ConfirmCallBackListener("submit_after_checked_available_amt",this));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("fpm_reportrulechecknotify");
        parameter.getCustomParams().putAll(customShowParameter);
        getView().showForm(parameter);
    }

    public void showErrMessage(List<String> list) {

    }

    public void showSuccessMessage(String s) {

    }

    /**
     * 显示警告提示
     * @param warnMessage
     */
    public void showWarnMessage(String warnMessage) {
        // Null or empty messages are skipped so no blank tip appears.
        if(EmptyUtil.isNoEmpty(warnMessage)){
            getView().showTipNotification(warnMessage);
        }
    }

    private void beforeDataVerifySubmitOp(BeforeDoOperationEventArgs args) {
        List<ReportRuleCheckDTO> ruleCheckDTOs = initRuleCheckDTO();
        // Checks run in order and stop at the first one that cancels args, so later DTOs are not
        // checked.
        for (ReportRuleCheckDTO checkDTO : ruleCheckDTOs) {
            getReportVerifyController().ruleCheck(checkDTO, args);
            if (args.isCancel()) {
                break;
            }
        }
        if (!args.isCancel()) {
            // Keys are collected again from the selection rather than from the DTOs, so the amount
            // check covers every selected row.
            List<Long> adjustIds = getSelectedRows().stream().map(d -> (Long) d.getPrimaryKeyValue()).collect(Collectors.toList());
            // 校验可调整金额是否足够
            getOrCreateReportController().checkAdjustedAvailableAmt(adjustIds, args);
            if (!args.isCancel()) {
                // Submit runs only when neither the rule checks nor the amount check cancelled
                // args.
                getView().invokeOperation("submit");
            }
        }
    }
}
