/*
 * 平台的替身（stand-in）：文本标签。
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Label extends Control {

    private String text;

    public Label(String key, IFormView view) {
        super(key, view);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
