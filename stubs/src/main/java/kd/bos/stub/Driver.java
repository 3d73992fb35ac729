/*
 * 平台的替身（stand-in）：从 Java（测试、jshell 脚本）驱动宿主。装数据、登录、打开表单、单据和列表；
 * 人在页面上的动作是返回的 FormView / ListView 的方法：setValue、click、itemClick、invokeOperation、
 * selectRows、rowClick、hyperLinkClick、upload、remove、answer、closeChild、lastChild（列表另有
 * selectListRows、rowClick(行)、hyperLinkClick(字段, 行)、search、filterF7、pick）；clickJobNotice 点作业通知。人看到的经 Screen 打印。
 */
package kd.bos.stub;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.schedule.form.JobForm;
import kd.bos.stub.host.FormView;
import kd.bos.stub.host.ListView;

public final class Driver {

    private Driver() {
    }

    /** 清空存储、屏幕记录和页面编号 */
    public static void reset() {
        DataStore.reset();
        Screen.clear();
        FormView.resetPageSeq();
        JobForm.clearNotices();
    }

    /** 点最新一条已结束调度作业的通知：调用作业的点击处理类 */
    public static void clickJobNotice() {
        JobForm.clickNotice();
    }

    /** 装入样例数据（文件路径或类路径资源） */
    public static void loadData(String path) {
        DataLoader.load(path);
    }

    public static void login(long userId, String appId) {
        Session.login(userId, appId);
    }

    public static FormView openForm(String formId, Map<String, Object> params) {
        return openForm(formId, params, null);
    }

    /** 打开动态表单；appId 为 null 时用登录的应用 */
    public static FormView openForm(String formId, Map<String, Object> params, String appId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return open(p, params, appId);
    }

    public static FormView openBill(String formId, Object pk, Map<String, Object> params) {
        return openBill(formId, pk, params, null);
    }

    /** 打开单据：pk 为 null 时新增 */
    public static FormView openBill(String formId, Object pk, Map<String, Object> params, String appId) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        return open(p, params, appId);
    }

    public static ListView openList(String billFormId, Map<String, Object> params) {
        return openList(billFormId, params, null);
    }

    /** 打开单据的列表 */
    public static ListView openList(String billFormId, Map<String, Object> params, String appId) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        return (ListView) open(p, params, appId);
    }

    /** 按自己建好的参数打开（可设状态、F7、过滤等） */
    public static FormView open(FormShowParameter p) {
        return FormView.open(p, null);
    }

    private static FormView open(FormShowParameter p, Map<String, Object> params, String appId) {
        if (params != null) {
            p.setCustomParams(params);
        }
        p.setAppId(appId);
        return open(p);
    }
}
