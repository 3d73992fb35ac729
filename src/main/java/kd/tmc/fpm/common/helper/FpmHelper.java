/*
 * Holds a lookup that finds the first filter acting on a given property in a list of QFilters.
 */
package kd.tmc.fpm.common.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 资金计划通用帮助类。
 */
public class FpmHelper {

    /**
     * 在过滤条件中找出作用于指定属性的第一个条件，没有时返回 null。
     */
    public static QFilter getQFilterByKey(List<QFilter> qFilters, String property) {
        if (qFilters == null) {
            return null;
        }
        for (QFilter qFilter : qFilters) {
            // Null entries in the list are skipped. property must not be null, because equals is
            // called on it.
            if (qFilter != null && property.equals(qFilter.getProperty())) {
                return qFilter;
            }
        }
        return null;
    }
}
