/*
 * Gives mobile report forms a way to turn an uploaded temporary file into a stored attachment and
 * open it in the attachment previewer. setAttachPanelVal moves the temp file to the file service
 * under a fresh global id and saves a bos_attachment record pointing at it. It then reads the
 * attachment back to get its download path and builds preview and download URLs carrying the
 * encrypted session and the CSRF token. A preview GET follows: an error status from it stops the
 * flow with a tip, otherwise the preview map is cached on the page under previewMap and passed to
 * previewAttachment.
 */
package kd.tmc.fpm.formplugin.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.AttachmentView;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.tmc.fpm.common.utils.GlobalIdUtil;

import org.apache.commons.collections4.CollectionUtils;

public class AbstractReportMobPlugin extends AbstractMobFormPlugin {
    private static final Log log = LogFactory.getLog(AbstractReportMobPlugin.class);

    /**
     * Expects map keys url, name, uid, size, type and modifytime from the upload; url and name are
     * cast to String, and absent keys become null values in the saved record or preview map.
     */
    protected void setAttachPanelVal(Map<String, Object> map, String appId, String formId) {
        // The same generated id is the temp file's pk, the record's fInterID and the key used to
        // read the attachment back, so it is created once and reused.
        long pkId = GlobalIdUtil.genGlobalLongId();
        String urlstr = AttachmentServiceHelper.saveTempToFileService((String)map.get("url"), appId, formId, pkId, (String)map.get("name"));
        DynamicObject dynObj = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
        dynObj.set("fBillType", "fpm_report_mob");
        dynObj.set("fnumber", map.get("uid"));
        dynObj.set("fInterID", pkId);
        dynObj.set("fFileId", urlstr);
        dynObj.set("fAttachmentName", map.get("name"));
        // The extension is always stored as xlsx whatever map's type says; type only reaches the
        // preview map as fileExt.
        dynObj.set("fExtName", "xlsx");
        dynObj.set("fAttachmentSize", map.get("size"));
        dynObj.set("FBillStatus", "A");
        dynObj.set("fattachmentpanel", "attachmentfield");
        SaveServiceHelper.save(new DynamicObject[]{dynObj});
        // Reading back by form id, pk and panel key confirms the save; an empty result falls
        // through to the download-failed error notification.
        List<Map<String, Object>> attachmentfield = AttachmentServiceHelper.getAttachments("fpm_report_mob", pkId, "attachmentfield");
        if (CollectionUtils.isNotEmpty(attachmentfield)) {
            Map<String, Object> attachment = attachmentfield.get(0);
            String url = EncreptSessionUtils.encryptSession(UrlService.getAttachmentPreviewUrl(urlstr));
            String csrfTokenValue = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
            // encryptSession is applied a second time only when the once-encrypted preview URL
            // still lacks the &kdedcba= parameter.
            if (!url.contains("&kdedcba=")) {
                url = EncreptSessionUtils.encryptSession(url);
            }

            url = url + "&fId=fpm_report_mob&kd_cs_ticket=" + csrfTokenValue;
            String downloadUrl = (String)attachment.get("url");

            String domainUrl = UrlService.getDomainContextUrl();
            if (domainUrl == null) {
                throw new RuntimeException("domain.contextUrl is empty");
            }

            // A relative path becomes an absolute download URL, so path p turns into
            // <domain>/attachment/download.do?path=p; the domain lookup runs even for absolute
            // paths, so a null domain throws either way.
            if (!downloadUrl.startsWith("http")) {
                downloadUrl = domainUrl + "/attachment/download.do?path=" + downloadUrl;
            }

            if (!downloadUrl.contains("&kdedcba=")) {
                downloadUrl = EncreptSessionUtils.encryptSession(downloadUrl);
            }

            downloadUrl = downloadUrl + "&fId=fpm_report_mob&kd_cs_ticket=" + csrfTokenValue;
            Map<String, Object> previewMap = new HashMap<>(16);
            previewMap.put("downloadUrl", downloadUrl);
            previewMap.put("fileDownloadUrl", downloadUrl);
            previewMap.put("fileExt", map.get("type"));
            previewMap.put("fileId", map.get("uid"));
            previewMap.put("fileName", map.get("name"));
            previewMap.put("previewUrl", url);
            previewMap.put("previewType", "0");
            previewMap.put("modifytime", map.get("modifytime"));
            // the urls carry session and CSRF tokens, so only the file identity is logged
            log.info("previewMap put: fileId={}, fileName={}", previewMap.get("fileId"), previewMap.get("fileName"));
            // The preview URL is fetched once before showing it. A JSON reply with status error
            // shows its description and returns before anything is cached, while a reply that
            // fails to parse only shows the exception message and the preview still opens.
            String result = AttachmentView.sendGet(url, null);

            try {
                JSONObject resultMap = (JSONObject)JSON.parse(result);
                if (resultMap != null && "error".equals(resultMap.get("status"))) {
                    this.getView().showTipNotification(resultMap.getString("description"));
                    return;
                }
            } catch (Exception exception) {
                this.getView().showTipNotification(exception.getMessage());
            }

            this.getView().getPageCache().put("previewMap", SerializationUtils.toJsonString(previewMap));
            this.getView().previewAttachment(previewMap);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("附件下载失败","MobReportDetailPlugin_4", "epm-eb-formplugin"));
        }

    }
}
