/*
 * 平台的替身（stand-in）：表格超链接点击监听。
 */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
