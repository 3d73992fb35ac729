/*
 * 平台的替身（stand-in）：界面语言。替身只有中文。
 */
package kd.bos.lang;

public enum Lang {
    zh_CN;

    /**
     * Always gives zh_CN here, while the platform gives the language of the current request.
     */
    public static Lang get() {
        return zh_CN;
    }
}
