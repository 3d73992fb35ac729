/*
 * 平台的替身（stand-in）：基础资料字段控件。
 */
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class BasedataEdit extends FieldEdit {

    public BasedataEdit(String key, IFormView view) {
        super(key, view);
    }
}
