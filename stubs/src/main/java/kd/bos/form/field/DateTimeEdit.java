/*
 * 平台的替身（stand-in）：日期时间字段控件（可选的最早日期）。
 */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.IFormView;

public class DateTimeEdit extends FieldEdit {

    private Date minDate;

    public DateTimeEdit(String key, IFormView view) {
        super(key, view);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
