/*
 * 平台的替身（stand-in）：附件面板：持有已上传的文件（url、name 的映射），上传与删除通知上传监听。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<UploadListener> listeners = new ArrayList<>();
    private final List<Map<String, Object>> files = new ArrayList<>();

    public AttachmentPanel(String key, IFormView view) {
        super(key, view);
    }

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    /**
     * 上传文件（每个文件一个映射，至少带 url）
     */
    public void upload(List<Map<String, Object>> uploaded) {
        files.addAll(uploaded);
        UploadEvent evt = new UploadEvent(this, uploaded.toArray());
        for (UploadListener l : new ArrayList<>(listeners)) {
            l.upload(evt);
        }
    }

    /**
     * 删除文件（按 url 找到面板上的文件）
     */
    public void remove(List<String> urls) {
        List<Map<String, Object>> removed = new ArrayList<>();
        for (String url : urls) {
            files.stream().filter(f -> url.equals(f.get("url"))).findFirst().ifPresent(removed::add);
        }
        files.removeAll(removed);
        UploadEvent evt = new UploadEvent(this, removed.toArray());
        for (UploadListener l : new ArrayList<>(listeners)) {
            l.afterRemove(evt);
        }
    }
}
