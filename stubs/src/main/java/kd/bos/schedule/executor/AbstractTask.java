/*
 * 平台的替身（stand-in）：调度任务的基类。JobForm.dispatch 在本进程里按类名新建任务、调用 execute；
 * 任务用 feedbackCustomdata 写回数据，数据以 JSON 存进 TaskInfo.data。
 */
package kd.bos.schedule.executor;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {

    private TaskInfo taskInfo = new TaskInfo();

    /**
     * 执行任务
     */
    public abstract void execute(RequestContext requestContext, Map<String, Object> params);

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * 反馈任务数据：回调方从 TaskInfo.getData() 取回这份 JSON
     */
    public void feedbackCustomdata(Map<String, Object> customData) {
        taskInfo.setData(JSON.toJSONString(customData));
    }
}
