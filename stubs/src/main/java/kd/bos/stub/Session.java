/*
 * 平台的替身（stand-in）内部：登录。设置 RequestContext 的用户、组织（用户记录 bos_user 的 org，没有时为 0）
 * 和新的会话号，并记下表单、列表默认所属的应用。
 */
package kd.bos.stub;

import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;

public final class Session {

    private static String appId;

    private Session() {
    }

    public static void login(long userId, String appId) {
        RequestContext ctx = RequestContext.get();
        ctx.setUserId(userId);
        Map<String, Object> user = DataStore.row("bos_user", userId);
        ctx.setOrgId(user == null ? 0L : Values.toLong(user.get("org")));
        ctx.setGlobalSessionId(UUID.randomUUID().toString());
        Session.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }
}
