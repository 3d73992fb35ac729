/*
 * 平台的替身（stand-in）：调度作业的页面入口。dispatch 在本进程里按类名建任务（AbstractTask）、
 * 以作业参数执行，结束后把 {"taskinfo": TaskInfo 的 JSON} 交给调用页面的关闭回调。
 * 有点击处理类的作业结束时留下通知；人点通知（clickNotice，Driver.clickJobNotice）时按类名建点击处理类，
 * 调用它的 click(JobFormInfo, TaskInfo, IFormView)（发起的页面）。
 */
package kd.bos.schedule.form;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;

public class JobForm {

    /** 已结束作业的通知（有点击处理类的），点时调用点击处理类；最新的在末尾 */
    private static final List<Runnable> NOTICES = new ArrayList<>();

    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        JobInfo job = jobFormInfo.getJobInfo();
        TaskInfo task = new TaskInfo();
        task.setId(UUID.randomUUID().toString());
        task.setJobId(job.getId());
        task.setStatus("RUNNING");
        String caption = job.getCaption() != null ? job.getCaption() : job.getName();
        try {
            AbstractTask t = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
            t.setTaskInfo(task);
            t.execute(RequestContext.get(), job.getParams() == null ? new HashMap<>() : job.getParams());
            task.setStatus("COMPLETED");
            task.setProgress(100);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Throwable cause = e.getCause() != null && !(e instanceof RuntimeException) ? e.getCause() : e;
            task.setStatus("FAILED");
            task.setDesc(String.valueOf(cause.getMessage()));
        }
        task.setTaskEnd(true);
        Screen.show("job", caption + " " + task.getStatus() + (task.getDesc() == null ? "" : " " + task.getDesc()));
        if (jobFormInfo.getClickClassName() != null) {
            NOTICES.add(() -> click(jobFormInfo, task, view));
        }
        if (jobFormInfo.getCloseCallBack() != null && view instanceof FormView) {
            Map<String, Object> data = new HashMap<>(2);
            data.put("taskinfo", JSON.toJSONString(task));
            ((FormView) view).callBack(jobFormInfo.getCloseCallBack(), data);
        }
    }

    /** 人点最新一条已结束作业的通知 */
    public static void clickNotice() {
        if (NOTICES.isEmpty()) {
            throw new IllegalStateException("no finished job notice");
        }
        FormView.request(NOTICES.get(NOTICES.size() - 1));
    }

    /** 按类名建点击处理类，调用它的 click(运行选项, 任务, 发起的页面) */
    private static void click(JobFormInfo jobFormInfo, TaskInfo task, IFormView view) {
        try {
            Object handler = Class.forName(jobFormInfo.getClickClassName()).getDeclaredConstructor().newInstance();
            handler.getClass().getMethod("click", JobFormInfo.class, TaskInfo.class, IFormView.class)
                    .invoke(handler, jobFormInfo, task, view);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call the click class of the job", e);
        }
    }

    /** Driver.reset 用 */
    public static void clearNotices() {
        NOTICES.clear();
    }
}
