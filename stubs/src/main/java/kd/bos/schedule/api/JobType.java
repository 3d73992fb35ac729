/*
 * 平台的替身（stand-in）：调度作业类型。
 */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
