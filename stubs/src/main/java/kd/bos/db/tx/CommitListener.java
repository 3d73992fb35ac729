/*
 * 平台的替身（stand-in）：事务提交后的回调。
 */
package kd.bos.db.tx;

public interface CommitListener {

    void onCommitted();
}
