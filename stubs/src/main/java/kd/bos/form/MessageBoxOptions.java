/*
 * 平台的替身（stand-in）：确认框的按钮组合。
 */
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
