/*
 * 平台的替身（stand-in）：事务。required 加入已开的事务或开一个新的，requiresNew 总是开新的；
 * 事务里的写入在回滚时撤销；提交监听在所属事务提交后运行，不在事务里时立即运行。
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import kd.bos.stub.DataStore;

public final class TX {

    /**
     * In this stub, one static stack of open transactions is shared by all threads; the platform
     * keeps transaction state per thread.
     */
    private static final Deque<TXHandle> OPEN = new ArrayDeque<>();

    private TX() {
    }

    public static TXHandle required() {
        return OPEN.isEmpty() ? begin() : new TXHandle(OPEN.peek());
    }

    public static TXHandle requiresNew() {
        return begin();
    }

    public static void addCommitListener(CommitListener listener) {
        if (OPEN.isEmpty()) {
            listener.onCommitted();
        } else {
            OPEN.peek().listeners().add(listener);
        }
    }

    private static TXHandle begin() {
        TXHandle h = new TXHandle(null);
        OPEN.push(h);
        DataStore.beginTx();
        return h;
    }

    static void end(TXHandle h) {
        // 内层没关的事务随外层一起结束
        while (!OPEN.isEmpty() && OPEN.peek() != h) {
            TXHandle inner = OPEN.peek();
            inner.close();
        }
        OPEN.remove(h);
        DataStore.endTx(!h.isRollback());
        if (!h.isRollback()) {
            for (CommitListener l : new ArrayList<>(h.listeners())) {
                l.onCommitted();
            }
        }
    }

    /** 清掉事务状态（由 kd.bos.stub.DataStore.reset 调用） */
    public static void reset() {
        OPEN.clear();
    }
}
