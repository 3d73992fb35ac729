/*
 * 平台的替身（stand-in）：列表取数前的过滤事件。getQFilters 起初是过滤容器给出的条件（即
 * getFilterContainerQFilters 里的同一批对象），插件可增删；打开参数里 ListFilterParameter 的条件另行生效。
 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private final List<QFilter> qFilters;
    private final List<QFilter> filterContainerQFilters;

    public SetFilterEvent(Object source, List<QFilter> qFilters) {
        super(source);
        this.qFilters = qFilters;
        this.filterContainerQFilters = Collections.unmodifiableList(new ArrayList<>(qFilters));
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** 过滤容器（常用过滤）给出的条件 */
    public List<QFilter> getFilterContainerQFilters() {
        return filterContainerQFilters;
    }
}
