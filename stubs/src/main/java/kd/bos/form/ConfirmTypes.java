/*
 * 平台的替身（stand-in）：确认框的类别。
 */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
