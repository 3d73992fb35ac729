/*
 * 共享库 kd.tmc.fbp 的替身（stand-in）：资金类单据列表插件的基类，托管方式同列表插件。
 */
package kd.tmc.fbp.formplugin.list;

public abstract class AbstractTmcBillBaseList extends AbstractTmcListPlugin {
}
