/*
 * 平台的替身（stand-in）：会话管理。CSRF 令牌由会话号导出，同一会话总是同一个。
 */
package kd.bos.session;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SessionManager {

    public static String getCSRFTokenValue(String globalSessionId) {
        return UUID.nameUUIDFromBytes(("csrf:" + globalSessionId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
