/*
 * 平台的替身（stand-in）：多语言文本，这里只存一种语言。
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements Serializable {

    private static final long serialVersionUID = 1L;

    private String localeValue;

    public LocaleString(String value) {
        this.localeValue = value;
    }

    @Override
    public String toString() {
        return localeValue == null ? "" : localeValue;
    }
}
