/*
 * 平台的替身（stand-in）：附件面板的上传、删除监听。
 */
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
