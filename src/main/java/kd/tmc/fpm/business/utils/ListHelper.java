/*
 * Builds a growable ArrayList from varargs by copying the fixed-size Arrays.asList view, so
 * callers can add to or remove from the result.
 */
package kd.tmc.fpm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表工具类
 */
public class ListHelper {

    /**
     * 由给定元素构造可修改的列表（与Arrays.asList不同，可以继续添加元素）
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
