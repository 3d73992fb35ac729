/*
 * Backs an Excel import dialog where files are uploaded through the attachmentpanelap panel and
 * the import button hands them to the calling form. Upload and removal events keep a JSON list of
 * file URLs in the page cache under reportFileUrl. The button reads that cached string, refuses to
 * continue when it is empty, and returns it together with the dialog's own custom parameters
 * before closing. The tip text shown on creation comes from the tipslabel show parameter.
 */
package kd.tmc.fpm.formplugin.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 导入Excel文档页面插件
 */
public class ReportImportDataPlugin extends AbstractFormPlugin implements UploadListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Label tipsLabel = getControl("tipslabel");
        tipsLabel.setText(this.getView().getFormShowParameter().getCustomParam("tipslabel"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only buttons are registered for clicks here, so the cast holds; any key other than
        // btnimport is ignored.
        String key = ((Button)evt.getSource()).getKey();
        if ("btnimport".equals(key)) {
            String fileUrl = getPageCache().get("reportFileUrl");
            if(EmptyUtil.isEmpty(fileUrl)) {
                throw new KDBizException(ResManager.loadKDString("请先上传Excel文档。", "ReportImportDataPlugin_0", "tmc-fpm-formplugin"));
            }

            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

            // The parent gets the URL list still as a JSON string under reportFileUrl, plus this
            // dialog's show parameters under customParams.
            Map<String, Object> map = new HashMap<>(2);
            map.put("customParams",customParams);
            map.put("reportFileUrl",fileUrl);
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attach = getControl("attachmentpanelap");
        attach.addUploadListener(this);
        String[] btnList= {"btnimport"};
        addClickListeners(btnList);
    }

    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        // URLs from each upload are appended to those cached by earlier uploads, so one file and
        // then two more gives a three-element list.
        String fileUrl = getPageCache().get("reportFileUrl");
        List<String> urls;
        if (fileUrl == null) {
            urls = new ArrayList<>(16);
        }else{
            urls = SerializationUtils.fromJsonString(fileUrl, List.class);
        }
        for (Object url : evt.getUrls()) {
            urls.add((String) ((Map) url).get("url"));
        }
        // An upload event with no URLs and no earlier cache leaves the cache unset, so the import
        // button still reports that no file was uploaded.
        if(urls.size()>0) {
            getPageCache().put("reportFileUrl", SerializationUtils.toJsonString(urls));
        }
    }

    public void afterRemove(UploadEvent evt) {
        String fileUrl = getPageCache().get("reportFileUrl");
        if (fileUrl == null) {
            return;
        }
        // Each removed URL is dropped by value, first match only, and the shorter list is written
        // back; with no file left the cache entry goes, so the import button asks for a file.
        List<String> urls = SerializationUtils.fromJsonString(fileUrl, List.class);
        Object[] objects = evt.getUrls();

        for (Object object : objects) {
            String url = (String)( (Map) object).get("url");
            //去除该附件url
            urls.remove(url);
        }
        if (urls.isEmpty()) {
            getPageCache().remove("reportFileUrl");
            return;
        }
        getPageCache().put("reportFileUrl", SerializationUtils.toJsonString(urls));
    }
}
