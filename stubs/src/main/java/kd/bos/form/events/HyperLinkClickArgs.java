/*
 * 平台的替身（stand-in）：列表超链接点击参数；不取消时列表按默认打开该行单据。
 */
package kd.bos.form.events;

public class HyperLinkClickArgs extends HyperLinkClickEvent {

    private boolean cancel;

    public HyperLinkClickArgs(Object source, String fieldName, int rowIndex) {
        super(source, fieldName, rowIndex);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
