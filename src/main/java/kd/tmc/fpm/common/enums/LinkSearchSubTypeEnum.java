/*
 * Ties each link-search sub-page kind to the list plugin class that shows its records. The single
 * constant, for collection logs, returns CollectLogNewList from getType.
 */
package kd.tmc.fpm.common.enums;

import kd.tmc.fpm.formplugin.inoutpool.CollectLogNewList;

/**
 * 联查子页面（fpm_linksubreport）的类型，type 为子页面所示记录列表的插件类。
 */
public enum LinkSearchSubTypeEnum {

    /** 联查采集日志 */
    LINK_SEARCH_GATHER_LOGGER_SEARCH(CollectLogNewList.class);

    private final Class<?> type;

    LinkSearchSubTypeEnum(Class<?> type) {
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }
}
