/*
 * 平台的替身（stand-in）：用户对确认框的回答。
 */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
