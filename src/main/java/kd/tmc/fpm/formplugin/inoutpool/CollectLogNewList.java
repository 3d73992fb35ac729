/*
 * Handles hyperlink clicks in the list of fpm_log_collectlog records. Both links take the log id
 * from the list's current selected row in "billlistap". A billno click opens that log read-only in
 * a new main tab. A collectcasenumber click cancels the default handling, reads the log's case
 * reference and number through LogORM, and opens the fpm_smartcollect case read-only in a new tab
 * titled with the case number.
 */
package kd.tmc.fpm.formplugin.inoutpool;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * model form fpm_log_collectlog 采集单更新日志表
 */
public class CollectLogNewList extends AbstractTmcBillBaseList {

    /**
     * 列表超链接点击处理
     *
     * @param args 事件参数
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The base handling runs first; only collectcasenumber is cancelled afterwards.
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        switch (fieldName) {
            // 采集单更新日志单号
            case "billno":
                this.showCollectLog();
                break;
            // 取消默认超链接处理，打开采集方案
            case "collectcasenumber":
                // Cancelling keeps the default link handling from running, so only the collect
                // case form opens.
                args.setCancel(true);
                this.showCollectCase();
                break;
            default:
                break;
        }
    }

    /**
     * 查看采集单更新日志
     */
    private void showCollectLog() {
        BillList billList = this.getControl("billlistap");
        // Relies on the clicked row being the list's current selected row.
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        Long id = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("fpm_log_collectlog");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(id);
        billShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(billShowParameter);
    }

    /**
     * 查看采集方案
     */
    private void showCollectCase() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        Long id = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
        // The list row holds the log id, not the case id, so the log is queried for its
        // collectcase reference and number.
        DynamicObjectCollection collectLogs = LogORM.create().query("fpm_log_collectlog",
                "collectcase,collectcasenumber", new QFilter[]{new QFilter("id", "=", id)}, 1, 0);
        // If the log record is not found, nothing opens.
        if(EmptyUtil.isEmpty(collectLogs)) {
        	return;
        }
        DynamicObject collectLog = collectLogs.get(0);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("fpm_smartcollect");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCaption(collectLog.getString("collectcasenumber"));
        // The case is opened by the collectcase id stored on the log, with its number as the tab
        // caption.
        billShowParameter.setPkId(collectLog.getLong("collectcase"));
        billShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(billShowParameter);
    }
}
