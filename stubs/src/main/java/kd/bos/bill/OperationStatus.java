/*
 * 平台的替身（stand-in）：页面状态（新增、修改、查看）。
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
