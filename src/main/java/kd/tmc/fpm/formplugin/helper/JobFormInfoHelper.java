/*
 * Starts a realtime scheduled job from a form view and reads its outcome back. Callers build a
 * JobFormInfoParam with chained setters and pass it to dispatch, which fills a JobInfo and a
 * JobFormInfo and hands them to JobForm along with the view. When the job form closes,
 * closeCallBack receives data that parseTaskResult turns into a TaskResult. setFormView must be
 * called before dispatch, because the view supplies both the service app id and the place to show
 * the job.
 */
package kd.tmc.fpm.formplugin.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.task.result.TaskResult;

/**
 * 调度任务的发起和结果读取
 */
public class JobFormInfoHelper {

    /**
     * 新的任务参数
     */
    public static JobFormInfoParam getJobFormInfoParam() {
        return new JobFormInfoParam();
    }

    /**
     * 以当前用户、组织和语言立即执行任务（可转后台、不可停止），任务结束后回调closeCallBack
     */
    public static void dispatch(JobFormInfoParam param) {
        IFormView view = param.formView;
        JobInfo jobInfo = new JobInfo();
        // A random UUID gives each dispatch its own job id, so repeated runs never share one.
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setAppId(view.getFormShowParameter().getServiceAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setTaskClassname(param.taskClassName);
        jobInfo.setName(param.name);
        jobInfo.setCaption(param.caption);
        jobInfo.setCanStop(false);
        // The request context holds the user id as a string, so it is parsed to a long. The job
        // then runs as the current user and org in the current language.
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        jobInfo.setRunByOrgId(RequestContext.get().getOrgId());
        jobInfo.setRunByLang(Lang.get());
        // The param's own map is passed, so every entry added through addParam before dispatch
        // becomes a job parameter.
        jobInfo.setParams(param.params);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        // The job may move to the background, but stopping is disabled on both the job and its
        // form.
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(false);
        jobFormInfo.setClickClassName(param.clickClassName);
        jobFormInfo.setCloseCallBack(param.closeCallBack);
        JobForm.dispatch(jobFormInfo, view);
    }

    /**
     * 从任务回调的返回数据（taskinfo为TaskInfo的JSON）读出任务结果；不是已结束任务的结果时返回null
     */
    public static TaskResult parseTaskResult(Object returnData) {
        // Anything but a map, including null, is treated as carrying no result.
        if (!(returnData instanceof Map)) {
            return null;
        }
        Object taskInfoStr = ((Map<?, ?>) returnData).get("taskinfo");
        // A missing or empty taskinfo entry means the close carried no task state.
        if (EmptyUtil.isEmpty(taskInfoStr)) {
            return null;
        }
        // The cast relies on taskinfo being a JSON string of a TaskInfo.
        TaskInfo taskInfo = SerializationUtils.fromJsonString((String) taskInfoStr, TaskInfo.class);
        // A task still running, or one that ended without data, yields null, so callers must
        // handle a null result.
        if (!taskInfo.isTaskEnd() || EmptyUtil.isEmpty(taskInfo.getData())) {
            return null;
        }
        // The task's data field is itself JSON, holding the serialized TaskResult.
        return SerializationUtils.fromJsonString(taskInfo.getData(), TaskResult.class);
    }

    /**
     * 任务参数
     */
    public static class JobFormInfoParam {

        private IFormView formView;
        private String taskClassName;
        private String name;
        private String caption;
        /**
         * The map is final and created per instance, so addParam accumulates into it and no setter
         * can replace it.
         */
        private final Map<String, Object> params = new HashMap<>(8);
        private String clickClassName;
        private CloseCallBack closeCallBack;

        /**
         * Each setter returns this, so a whole param can be built in one chained expression.
         */
        public JobFormInfoParam setFormView(IFormView formView) {
            this.formView = formView;
            return this;
        }

        public JobFormInfoParam setTaskClassName(String taskClassName) {
            this.taskClassName = taskClassName;
            return this;
        }

        public JobFormInfoParam setName(String name) {
            this.name = name;
            return this;
        }

        public JobFormInfoParam setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public JobFormInfoParam addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public JobFormInfoParam setClickClassName(String clickClassName) {
            this.clickClassName = clickClassName;
            return this;
        }

        public JobFormInfoParam setCloseCallBack(CloseCallBack closeCallBack) {
            this.closeCallBack = closeCallBack;
            return this;
        }
    }
}
