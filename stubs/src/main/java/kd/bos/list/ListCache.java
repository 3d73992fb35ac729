/*
 * 平台的替身（stand-in）：列表在页面缓存里的状态；过滤方案模式存于键 "filtermode"。
 */
package kd.bos.list;

import java.util.Optional;

import kd.bos.form.IPageCache;

public class ListCache {

    public static final String FILTER_MODE_KEY = "filtermode";

    private final IPageCache pageCache;

    public ListCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public Optional<Integer> getFilterMode() {
        String mode = pageCache.get(FILTER_MODE_KEY);
        return mode == null || mode.isEmpty() ? Optional.empty() : Optional.of(Integer.valueOf(mode));
    }

    public void setFilterMode(int mode) {
        pageCache.put(FILTER_MODE_KEY, String.valueOf(mode));
    }
}
