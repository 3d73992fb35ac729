/*
 * Mutable result of a background task. It holds a success flag, an error message, and a map of
 * named result items that the task fills and the caller reads back by key with a typed getter.
 */
package kd.tmc.fpm.business.task.result;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务结果：任务以JSON反馈，发起页面经JobFormInfoHelper.parseTaskResult读回
 */
public class TaskResult {

    private boolean success;

    /**
     * 失败时的信息
     */
    private String errorMessage;

    /**
     * 成功时的结果项
     */
    private Map<String, Object> resultInfo = new HashMap<>(4);

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Map<String, Object> getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(Map<String, Object> resultInfo) {
        this.resultInfo = resultInfo;
    }

    /**
     * 取一个结果项
     */
    public <T> T getResultInfo(String key, Class<T> type) {
        // A missing key returns null. A value of another type throws ClassCastException, so
        // getResultInfo("exportUrl", String.class) works only if a String was stored.
        return type.cast(resultInfo.get(key));
    }
}
