/*
 * 平台的替身（stand-in）：列表的过滤容器，通知登记的初始化与搜索监听。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;

public class FilterContainer extends Control {

    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<SearchClickListener> searchListeners = new ArrayList<>();

    public FilterContainer(String key, IFormView view) {
        super(key, view);
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        initListeners.add(listener);
    }

    public void addSearchClickListener(SearchClickListener listener) {
        searchListeners.add(listener);
    }

    public void fireInit(FilterContainerInitEvent evt) {
        for (FilterContainerInitListener l : new ArrayList<>(initListeners)) {
            l.filterContainerInit(evt);
        }
    }

    public void fireSearch(SearchClickEvent evt) {
        for (SearchClickListener l : new ArrayList<>(searchListeners)) {
            l.search(evt);
        }
    }
}
