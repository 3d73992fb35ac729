package kd.tmc.fpm.formplugin.report;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/**
 * 测试用：主代码没有具体的移动端报表插件，这个子类在附件面板上传后调用 setAttachPanelVal。
 */
public class ReportMobUploadPlugin extends AbstractReportMobPlugin implements UploadListener {

    @Override
    public void registerListener(EventObject e) {
        this.<AttachmentPanel>getControl("attachmentpanel").addUploadListener(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void upload(UploadEvent evt) {
        for (Object file : evt.getUrls()) {
            setAttachPanelVal((Map<String, Object>) file, getView().getFormShowParameter().getAppId(),
                    getView().getFormShowParameter().getFormId());
        }
    }
}
