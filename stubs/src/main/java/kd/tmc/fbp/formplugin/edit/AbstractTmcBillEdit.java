/*
 * 共享库 kd.tmc.fbp 的替身（stand-in）：资金类单据编辑插件的基类，托管方式同表单插件。
 */
package kd.tmc.fbp.formplugin.edit;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractTmcBillEdit extends AbstractFormPlugin {
}
