/*
 * 平台的替身（stand-in）：给 URL 带上加密的会话参数 kdedcba（这里是当前会话号的 Base64）。
 */
package kd.bos.session;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.context.RequestContext;

public class EncreptSessionUtils {

    public static String encryptSession(String url) {
        String session = String.valueOf(RequestContext.get().getGlobalSessionId());
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(session.getBytes(StandardCharsets.UTF_8));
        return url + (url.contains("?") ? "&" : "?") + "kdedcba=" + token;
    }
}
