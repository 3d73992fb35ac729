/*
 * 平台的替身（stand-in）：控件点击监听（插件经 addClickListeners 登记）。
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void click(EventObject evt) {
    }
}
