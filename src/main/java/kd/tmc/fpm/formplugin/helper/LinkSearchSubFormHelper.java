/*
 * Handles list pages opened by link search. One method strips the filter-panel conditions from a
 * list's filter event, and the other hides controls on a view by key.
 */
package kd.tmc.fpm.formplugin.helper;

import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;

/**
 * 联查子页面（以联查条件打开的列表）的处理
 */
public class LinkSearchSubFormHelper {

    /**
     * 去掉过滤面板给出的条件，只留插件和打开参数的条件
     */
    public static void removeListFilterContainerFilters(ListShowParameter showParameter, SetFilterEvent e) {
        // removeAll drops from the event's filter list each condition that the filter container
        // also reports, leaving the conditions from plugins and show parameters.
        e.getQFilters().removeAll(e.getFilterContainerQFilters());
    }

    /**
     * 隐藏控件
     */
    public static void hideControl(IFormView view, String... keys) {
        view.setVisible(Boolean.FALSE, keys);
    }
}
