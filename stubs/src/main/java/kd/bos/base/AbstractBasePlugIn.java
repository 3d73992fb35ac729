/*
 * 平台的替身（stand-in）：基础资料编辑页面插件的基类，与表单插件同样托管。
 */
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBasePlugIn extends AbstractFormPlugin {
}
