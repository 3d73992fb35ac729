/*
 * 平台的替身（stand-in）：页面打开方式。
 */
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
