/*
 * 平台的替身（stand-in）：过滤容器的搜索点击监听。
 */
package kd.bos.form.control.events;

public interface SearchClickListener {

    void search(SearchClickEvent evt);
}
