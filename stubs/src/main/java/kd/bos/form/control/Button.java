/*
 * 平台的替身（stand-in）：按钮；点击交给登记了点击监听的插件 click。
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Button extends Control {

    public Button(String key, IFormView view) {
        super(key, view);
    }
}
