/*
 * 平台的替身（stand-in）：当前请求的上下文（登录用户、组织、会话），由 kd.bos.stub.Session.login 设置。
 */
package kd.bos.context;

/**
 * One context for all threads here; the platform keeps one per request thread.
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long userId;
    private long orgId;
    private String globalSessionId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }
}
