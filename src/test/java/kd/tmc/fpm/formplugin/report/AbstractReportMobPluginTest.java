/*
 * Tests the mobile report form's attachment upload. A file put in temp storage is uploaded to the
 * attachment panel, moved to a permanent path built from the app, the form id and the attachment's
 * finterid, recorded in bos_attachment, and previewed. The test then reads the preview map from
 * the page cache. It checks the preview and download URLs, the ticket appended to both, and the
 * file metadata copied from the upload.
 */
package kd.tmc.fpm.formplugin.report;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.stub.Driver;
import kd.bos.stub.FileService;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;
import kd.bos.url.UrlService;

class AbstractReportMobPluginTest {

    @Test
    void uploadedTempFileBecomesAnAttachmentAndIsPreviewed() {
        Driver.reset();
        assertTrue(Screen.lines().isEmpty());
        Driver.login(1L, "fpm");
        FormView view = Driver.openForm("fpm_report_mob", null);
        // Stores three bytes in temp storage; the returned url goes into the file map as a client
        // upload would send it.
        String temp = FileService.putTemp("plan.xlsx", new byte[]{1, 2, 3});
        Map<String, Object> file = new HashMap<>();
        file.put("url", temp);
        file.put("name", "plan.xlsx");
        file.put("uid", "rc-1");
        file.put("size", 3L);
        file.put("type", "xlsx");
        file.put("modifytime", 1700000000000L);

        view.upload("attachmentpanel", file);

        assertEquals(List.of("[form] fpm_report_mob MainNewTabPage {}", "[preview] plan.xlsx rc-1"), Screen.lines());
        // Upload consumes the temp file, so taking it again yields null.
        assertNull(FileService.takeTemp(temp));
        DynamicObject att = QueryServiceHelper.queryOne("bos_attachment",
                "finterid,ffileid,fbilltype,fattachmentpanel,fnumber,fextname,fattachmentsize", null);
        String path = "/fpm/fpm_report_mob/" + att.getLong("finterid") + "/plan.xlsx";
        assertEquals(path, att.getString("ffileid"));
        assertArrayEquals(new byte[]{1, 2, 3}, FileService.get(path));
        // The panel is recorded as attachmentfield, the upload uid as the number, and the size as
        // 3 bytes.
        assertEquals("fpm_report_mob attachmentfield rc-1 xlsx 3", String.join(" ", att.getString("fbilltype"),
                att.getString("fattachmentpanel"), att.getString("fnumber"), att.getString("fextname"), att.getString("fattachmentsize")));

        JSONObject preview = JSON.parseObject(view.getPageCache().get("previewMap"));
        // Both URLs must end with the form id and the CSRF token of the current global session.
        String ticket = "&fId=fpm_report_mob&kd_cs_ticket=" + SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
        String previewUrl = preview.getString("previewUrl");
        String downloadUrl = preview.getString("downloadUrl");
        assertTrue(previewUrl.startsWith(UrlService.getAttachmentPreviewUrl(path) + "&kdedcba="), previewUrl);
        assertTrue(downloadUrl.startsWith(UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + path + "&kdedcba="), downloadUrl);
        // The kdedcba parameter appears exactly once in the preview URL.
        assertEquals(1, previewUrl.split("kdedcba=").length - 1);
        assertTrue(previewUrl.endsWith(ticket) && downloadUrl.endsWith(ticket));
        assertEquals(downloadUrl, preview.getString("fileDownloadUrl"));
        // Extension, uid, name and modifytime come straight from the uploaded file map.
        assertEquals("xlsx rc-1 plan.xlsx 0 1700000000000", String.join(" ", preview.getString("fileExt"),
                preview.getString("fileId"), preview.getString("fileName"), preview.getString("previewType"), preview.getString("modifytime")));
    }
}
