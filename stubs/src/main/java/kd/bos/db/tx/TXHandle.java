/*
 * 平台的替身（stand-in）：事务句柄。关闭时提交（标记了回滚则回滚）；加入外层事务的句柄关闭时什么也不做。
 */
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TXHandle implements AutoCloseable {

    private final TXHandle owner;
    private final List<CommitListener> listeners = new ArrayList<>();
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle owner) {
        this.owner = owner;
    }

    /** 标记回滚（加入的句柄标记它所在的事务） */
    public void markRollback() {
        (owner == null ? this : owner).rollback = true;
    }

    List<CommitListener> listeners() {
        return listeners;
    }

    boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (owner == null) {
            TX.end(this);
        }
    }
}
