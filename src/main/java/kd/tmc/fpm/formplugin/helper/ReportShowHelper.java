/*
 * Opens the plan report form fpm_report for one record in view status. It builds a bill show
 * parameter from the given id and hands it to the calling view, either as a modal dialog or in a
 * new main tab.
 */
package kd.tmc.fpm.formplugin.helper;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 资金计划报表的展示
 */
public class ReportShowHelper {

    /**
     * 以查看状态打开计划报表（fpm_report）
     *
     * @param view 发起的页面
     * @param reportId 计划报表id
     * @param modal 是否以模态窗口打开；否则在新页签打开
     */
    public static void showReportPlanView(IFormView view, Object reportId, boolean modal) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("fpm_report");
        parameter.setPkId(reportId);
        parameter.setStatus(OperationStatus.VIEW);
        // True gives ShowType.Modal and false gives ShowType.MainNewTabPage; no other show type is
        // reachable from here.
        parameter.getOpenStyle().setShowType(modal ? ShowType.Modal : ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
