/*
 * Mobile report form plugin that listens to the attachment panel. After each upload, it passes
 * every uploaded file entry to the inherited setAttachPanelVal, together with this form's app id
 * and form id.
 */
package kd.tmc.fpm.formplugin.report;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/**
 * 移动端报表 fpm_report_mob 的表单插件：附件面板上传后调用 setAttachPanelVal，保存附件并打开预览。
 */
public class ReportMobUploadPlugin extends AbstractReportMobPlugin implements UploadListener {

    @Override
    public void registerListener(EventObject e) {
        // Without this registration upload is never called for the panel.
        this.<AttachmentPanel>getControl("attachmentpanel").addUploadListener(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void upload(UploadEvent evt) {
        // Files are handled one at a time in the order the event gives them; an entry that is not
        // a Map fails with ClassCastException at the cast.
        for (Object file : evt.getUrls()) {
            setAttachPanelVal((Map<String, Object>) file, getView().getFormShowParameter().getAppId(),
                    getView().getFormShowParameter().getFormId());
        }
    }
}
