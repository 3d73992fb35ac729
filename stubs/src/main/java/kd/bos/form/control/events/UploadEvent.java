/*
 * 平台的替身（stand-in）：附件上传或删除事件，getUrls 给出各文件的映射（url、name 等）。
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
