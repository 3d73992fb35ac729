/*
 * 平台的替身（stand-in）：附件预览的 GET 请求。只回答替身文件服务自己的地址（域名上下文下的
 * /attachment/preview.do、/attachment/download.do，参数 path）：文件在时 {"status":"success"}，
 * 否则 {"status":"error","description":...}。从不打开网络连接。
 */
package kd.bos.entity.operate;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.FileService;
import kd.bos.url.UrlService;

public class AttachmentView {

    public static String sendGet(String url, String param) {
        JSONObject result = new JSONObject();
        String base = UrlService.getDomainContextUrl() + "/attachment/";
        String path = null;
        if (url != null && (url.startsWith(base + "preview.do?") || url.startsWith(base + "download.do?"))) {
            for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
                if (kv.startsWith("path=")) {
                    path = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        if (path != null && FileService.exists(path)) {
            result.put("status", "success");
        } else {
            result.put("status", "error");
            result.put("description", path == null ? "无法访问：" + url : "文件不存在：" + path);
        }
        return result.toJSONString();
    }
}
