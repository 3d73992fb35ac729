/*
 * Produces process-wide increasing long ids. updateAndGet atomically takes the larger of the last
 * id plus one and the current milliseconds shifted left 12 bits, so ids still rise when the clock
 * stalls or steps back.
 */
package kd.tmc.fpm.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 全局主键生成：本进程内唯一且递增的长整数（毫秒时间左移 12 位，同一毫秒内依次加一）。
 */
public class GlobalIdUtil {

    private static final AtomicLong LAST_ID = new AtomicLong();

    /**
     * 生成一个新的主键。
     */
    public static long genGlobalLongId() {
        return LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() << 12));
    }
}
