/*
 * 平台的替身（stand-in）：过滤容器初始化监听。
 */
package kd.bos.form.control.events;

public interface FilterContainerInitListener {

    void filterContainerInit(FilterContainerInitEvent evt);
}
