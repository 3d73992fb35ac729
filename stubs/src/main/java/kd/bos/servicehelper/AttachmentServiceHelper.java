/*
 * 平台的替身（stand-in）：附件服务。临时文件移进替身文件服务（kd.bos.stub.FileService），附件记录在 bos_attachment。
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.FileService;

public class AttachmentServiceHelper {

    /** 把临时文件移进文件服务，返回它在文件服务里的路径 */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String fileName) {
        byte[] bytes = FileService.takeTemp(tempUrl);
        if (bytes == null) {
            throw new KDBizException(ResManager.loadKDString("临时文件不存在或已过期：%s", "AttachmentServiceHelper_0", "bos-stub", tempUrl));
        }
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + fileName;
        FileService.put(path, bytes);
        return path;
    }

    /** 某单据某附件面板的附件：url（文件服务路径）、name、uid、size、type、status */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey) {
        QFilter filter = new QFilter("fbilltype", "=", formId).and("finterid", "=", pkId).and("fattachmentpanel", "=", panelKey);
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject a : QueryServiceHelper.query("bos_attachment",
                "id,ffileid,fattachmentname,fnumber,fattachmentsize,fextname", filter.toArray(), "id")) {
            Map<String, Object> m = new HashMap<>();
            m.put("pkid", a.get("id"));
            m.put("url", a.get("ffileid"));
            m.put("name", a.get("fattachmentname"));
            m.put("uid", a.get("fnumber"));
            m.put("size", a.get("fattachmentsize"));
            m.put("type", a.get("fextname"));
            m.put("status", "success");
            list.add(m);
        }
        return list;
    }
}
