/*
 * 平台的替身（stand-in）：URL 服务。域名上下文地址取系统属性 domain.contextUrl，默认指向本机。
 */
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080");
    }

    /** 文件服务里某个路径的预览地址 */
    public static String getAttachmentPreviewUrl(String path) {
        return getDomainContextUrl() + "/attachment/preview.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
