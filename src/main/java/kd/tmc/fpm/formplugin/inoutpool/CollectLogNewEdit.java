/*
 * After a successful "viewdetail" operation, opens fpm_collect_detail as a read-only modal,
 * passing this log's id as "logid" and its sourcebillname as "sourcebill", the two parameters the
 * detail form reads to load records and open source bills.
 */
package kd.tmc.fpm.formplugin.inoutpool;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * model form fpm_log_collectlog 采集单更新日志表
 */
public class CollectLogNewEdit extends AbstractTmcBillEdit {

    /**
     * 操作之后 -- 前端返回之后
     *
     * @param args after do operation eventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A failed operation opens nothing.
        if (!args.getOperationResult().isSuccess()) {
        	return;
        }
        if ("viewdetail".equals(operateKey)) {
        	// 打开明细界面
        	Object id = this.getModel().getValue("id");
        	FormShowParameter parameter = new FormShowParameter();
        	// 明细界面
        	parameter.setFormId("fpm_collect_detail");
        	parameter.getOpenStyle().setShowType(ShowType.Modal);
        	parameter.setStatus(OperationStatus.VIEW);
        	parameter.getCustomParams().put("logid", id);
        	// 明细数据需要展示 点击超链接的来源
        	parameter.getCustomParams().put("sourcebill", this.getModel().getValue("sourcebillname"));
        	this.getView().showForm(parameter);
        }
    }
}
