/*
 * Replays a finished task's result through the originating page's close callback when the task's
 * notification is clicked.
 */
package kd.tmc.fpm.business.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;

/**
 * 任务通知的点击处理：点击已结束任务的通知时，把任务结果交给发起任务的页面，
 * 如同任务在前台结束时那样经其关闭回调送达（返回数据为 {"taskinfo": TaskInfo的JSON}）。
 */
public class ReportImportDataClickTask {

    /**
     * @param jobFormInfo 任务的运行选项（含发起页面的关闭回调）
     * @param taskInfo 已结束的任务
     * @param view 发起任务的页面
     */
    public void click(JobFormInfo jobFormInfo, TaskInfo taskInfo, IFormView view) {
        CloseCallBack closeCallBack = jobFormInfo.getCloseCallBack();
        // Returns silently when there is no callback, the callback has no plugin, or the task has
        // not ended, so clicking a running task's notice does nothing.
        if (closeCallBack == null || closeCallBack.getPlugin() == null || !taskInfo.isTaskEnd()) {
            return;
        }
        Map<String, Object> returnData = new HashMap<>(2);
        // The whole TaskInfo is sent as one JSON string under the key "taskinfo".
        returnData.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
        // The callback's actionId is passed on so the receiving plugin can tell which closing this
        // event answers.
        closeCallBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view, closeCallBack.getActionId(), returnData));
    }
}
