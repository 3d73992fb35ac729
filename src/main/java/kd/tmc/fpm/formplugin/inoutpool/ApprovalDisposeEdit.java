/*
 * Drives the bill form that gathers fpm_inoutcollect bills into its entry grid "entryentity" for
 * approval. The "adddetailplan" operation checks that business type and declaring org are filled,
 * then opens a modal F7 list of matching unapproved, non-abandoned bills. When that list closes
 * under the callback id "adddetailplan", closedCallBack hands the selection to addDetailPlan,
 * which skips ids already present, loads the rest and appends one row per bill. setDescription
 * recomputes the header labels after data binding, row clicks, entry deletion and additions.
 * Submit first runs save and is cancelled when save fails.
 */
package kd.tmc.fpm.formplugin.inoutpool;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.fpm.common.enums.InoutCollectApprovalStatusEnum;
import kd.tmc.fpm.common.enums.InoutCollectInoutDirectionEnum;
import kd.tmc.fpm.common.property.ApprovalDisposeProp;

import org.apache.commons.collections.CollectionUtils;

/**
 * 业务采集审定表单插件
 */
public class ApprovalDisposeEdit extends AbstractTmcBillEdit {

    /**
     * 注册事件监听
     *
     * @param e 　事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 分录items控件点击
        EntryGrid entryGrid = this.getControl("entryentity");
        // The selected-row count changes with each click, so both single and double clicks refresh
        // the header labels.
        entryGrid.addRowClickListener(new RowClickEventListener() {
            @Override
            public void entryRowClick(RowClickEvent evt) {
                setDescription();
            }

            @Override
            public void entryRowDoubleClick(RowClickEvent evt) {
                setDescription();
            }
        });
        // 分录超链接字段，点击打开业务采集单
        entryGrid.addHyperClickListener(hyperLinkClickEvent -> {
            // The listener does not check which field was clicked, so every hyperlink column in
            // the grid opens the same source bill of that row.
            int rowIndex = hyperLinkClickEvent.getRowIndex();
            // entry_applyinfoid holds the id of the fpm_inoutcollect bill the row was copied from;
            // addDetailPlan fills it from the loaded bill's "id".
            Long applyInfoId = (Long) this.getModel().getValue("entry_applyinfoid", rowIndex);
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setPkId(applyInfoId);
            billShowParameter.setFormId("fpm_inoutcollect");
            // The source bill opens read-only in a modal window over this form.
            billShowParameter.setStatus(OperationStatus.VIEW);
            billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(billShowParameter);
        });
    }

    /**
     * 操作提交之前
     *
     * @param args 　操作参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            // 新增分录按钮 - 添加明细计划
            case "adddetailplan":
                // Only opens the picker; the chosen rows are added later, when the picker closes
                // and closedCallBack runs.
                this.checkAndShowForm();
                break;
            // 提交按钮 - 先调用保存，保存失败，进行取消操作
            case "submit":
                // Save runs synchronously before submit; cancelling on failure keeps submit from
                // running on a bill that could not be saved.
                OperationResult operationResult = this.getView().invokeOperation("save");
                if (!operationResult.isSuccess()) {
                    args.setCancel(true);
                }
                break;
        }

    }

    /**
     * 事件在bindData中触发 -- 数据填充完触发
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Runs after the model is bound so the labels match the loaded entry rows.
        this.setDescription();
    }

    /**
     * 子页面关闭回调
     *
     * @param closedCallBackEvent 　关闭事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The action id must equal the one passed to CloseCallBack in checkAndShowForm, or the
        // picker's selection is ignored.
        switch (actionId) {
            // 返回选择明细计划
            case "adddetailplan":
                this.addDetailPlan(closedCallBackEvent);
                break;
            default:
        }
    }

    /**
     * 操作后
     *
     * @param afterDoOperationEventArgs 　afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null result is treated as success, so only an explicitly failed operation skips the
        // follow-up steps below.
        if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "deleteentry":
                // Removing entry rows changes the total, selected and flow counts, so the labels
                // are recomputed.
                this.setDescription();
                break;
            case "delete":
                // The bill no longer exists after a successful delete, so the form is closed.
                this.getView().close();
                break;
            default:
        }
    }

    /**
     * 设置表头label显示内容
     * 说明：共3条，已选择1条，其中流入0笔，流出2笔
     */
    private void setDescription() {
        Label total = this.getControl("total");
        Label selected = this.getControl("selected");
        Label flowIn = this.getControl("flowin");
        Label flowOut = this.getControl("flowout");
        // 总共
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        total.setText(String.valueOf(dynamicObjectCollection.size()));
        // 已选择
        EntryGrid entryGrid = this.getControl("entryentity");
        // The selected count comes from the grid's current selection, not from the model.
        int[] selectRows = entryGrid.getSelectRows();
        selected.setText(String.valueOf(selectRows.length));
        // 流入、流出笔数
        int flowInCount = 0, flowOutCount = 0;
        // A row whose direction matches neither the IN nor the OUT code counts toward the total
        // but toward neither flow label, so inflow plus outflow can be less than the total.
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String inoutDirection = dynamicObject.getString("entry_inoutdirection");
            if (EmptyUtil.equals(inoutDirection, InoutCollectInoutDirectionEnum.IN.getCode())) {
                flowInCount++;
            }
            if (EmptyUtil.equals(inoutDirection, InoutCollectInoutDirectionEnum.OUT.getCode())) {
                flowOutCount++;
            }
        }
        flowIn.setText(String.valueOf(flowInCount));
        flowOut.setText(String.valueOf(flowOutCount));
    }


    /**
     * 添加明细计划
     *
     * @param closedCallBackEvent 　动态表单的回调参数
     */
    private void addDetailPlan(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // isInstance is false for null, so a picker closed without a selection returns here with
        // no change.
        if (!ListSelectedRowCollection.class.isInstance(returnData)) {
            return;
        }
        ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection) returnData;
        // 判断重复
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Ids of source bills already in the grid, used to drop repeats from the new selection.
        Set<Long> existIdSet = entryEntity.stream().map(entry -> entry.getLong("entry_applyinfoid")).collect(Collectors.toSet());
        Set<String> existsBillNo = new HashSet<>(8);
        // Splits the selection: rows already in the grid contribute their bill number to the
        // notice, the rest contribute their primary key to the load.
        List<Object> pkValueList = listSelectedRowCollection.stream().filter(listSelectedRow -> {
            if (existIdSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                existsBillNo.add(listSelectedRow.getBillNo());
                return false;
            }
            return true;
        }).map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        // Repeats are reported but do not block the others; picking A (already present) and B
        // shows a notice naming A while B is still loaded and appended.
        if (CollectionUtils.isNotEmpty(existsBillNo)) {
            this.getView().showTipNotification(ResManager.loadKDString("单据“%s”已存在分录。", "ApprovalDisposeEdit_1", "tmc-fpm-formplugin"
                    , existsBillNo.stream().collect(Collectors.joining(","))));
        }
        // When every chosen bill was a repeat, nothing is loaded.
        if (CollectionUtils.isEmpty(pkValueList)) {
            return;
        }

        QFilter qFilter = new QFilter("id", "in", pkValueList);
        // Only the fields listed in INOUT_COLLECT_SELECT_FIELDS are loaded, and the same list
        // drives the copy below.
        DynamicObject[] inoutCollects = TmcDataServiceHelper.load("fpm_inoutcollect",
                ApprovalDisposeProp.INOUT_COLLECT_SELECT_FIELDS, new QFilter[]{qFilter});
        // Each listed field x is copied into the entry field entry_x, except "id", which goes into
        // entry_applyinfoid.
        String[] fields = ApprovalDisposeProp.INOUT_COLLECT_SELECT_FIELDS.split(",");
        for (DynamicObject dynamicObject : inoutCollects) {
            // One new row per loaded bill, appended in the order of the loaded array.
            int newEntryRow = this.getModel().createNewEntryRow("entryentity");
            for (String field : fields) {
                if (EmptyUtil.equals(field, "id")) {
                    this.getModel().setValue("entry_applyinfoid", dynamicObject.get(field), newEntryRow);
                } else {
                    String fieldNumber = String.join("_", "entry", field);
                    this.getModel().setValue(fieldNumber, dynamicObject.get(field), newEntryRow);
                }
            }
        }
        // New rows change the counts, so the labels are refreshed.
        this.setDescription();
    }

    /**
     * 添加明细检查校验 && 弹出F7列表
     */
    private void checkAndShowForm() {
        // Business type is checked before the org, so only the first missing value is reported.
        String businessType = (String) this.getModel().getValue("businesstype");
        DynamicObject applyOrg = (DynamicObject) this.getModel().getValue("applyorg");
        if (EmptyUtil.isEmpty(businessType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写业务类型。", "ApprovalDisposeEdit_2", "tmc-fpm-formplugin"));
            return;
        }
        if (applyOrg == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写申报组织。", "ApprovalDisposeEdit_3", "tmc-fpm-formplugin"));
            return;
        }
        // Candidates must share this bill's business type and declaring org, be in the
        // not-approved status and have abandonstatus other than "1".
        QFilter qFilter = new QFilter("businesstype", "=", businessType)
                .and("applyorg", "=", applyOrg.getPkValue())
                .and("approvalstatus", "=", InoutCollectApprovalStatusEnum.NOT_APPROVAL.getCode())
                .and("abandonstatus", "!=", "1");
        ListShowParameter showParameter = new ListShowParameter();
        // 列表
        showParameter.setBillFormId("fpm_inoutcollect");
        // 基础F7表单
        showParameter.setFormId("bos_listf7");
        // 过滤条件
        showParameter.getListFilterParameter().setFilter(qFilter);
        // 打开方式
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 弹窗样式
        StyleCss css = new StyleCss();
        css.setHeight("580px");
        css.setWidth("960px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        // 单选样式
        showParameter.setF7Style(0);
        // 显示水印
        showParameter.setShowWaterMark(true);
        // 不显示标题
        showParameter.setShowTitle(false);
        // 不显示过滤器
        showParameter.setShowFilter(false);
        // 显示快速过滤
        showParameter.setShowQuickFilter(true);
        // 不显示常用过滤条件
        showParameter.setShowFrequent(false);
        // 设置查看权限
        showParameter.setHasRight(true);
        // 设置选中返回
        showParameter.setLookUp(true);
        // 设置标题
        showParameter.setCaption(ResManager.loadKDString("请选择明细计划", "ApprovalDisposeEdit_4", "tmc-fpm-formplugin"));
        // This id is what closedCallBack switches on to route the selection to addDetailPlan.
        showParameter.setCloseCallBack(new CloseCallBack(this, "adddetailplan"));
        this.getView().showForm(showParameter);
    }
}
