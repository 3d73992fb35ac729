/*
 * 共享库 kd.tmc.fbp 的替身（stand-in）：资金类动态列表插件的基类。注册监听时把本插件的
 * filterContainerInit(FilterContainerInitEvent) 与 filterSearchClickEvent(SearchClickEvent)
 * 登记到过滤容器 filtercontainerap 上，由过滤容器在初始化和搜索时调用。
 */
package kd.tmc.fbp.formplugin.dync;

import java.util.EventObject;

import kd.bos.form.control.FilterContainer;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcDyncListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FilterContainer filterContainer = getControl("filtercontainerap");
        filterContainer.addFilterContainerInitListener(this::filterContainerInit);
        filterContainer.addSearchClickListener(this::filterSearchClickEvent);
    }

    public void filterContainerInit(FilterContainerInitEvent args) {
    }

    public void filterSearchClickEvent(SearchClickEvent evt) {
    }
}
