/*
 * 平台的替身（stand-in）：日志接口。
 */
package kd.bos.logging;

public interface Log {

    void info(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable t);

    void error(String msg, Throwable t);
}
