/*
 * 平台的替身（stand-in）：移动端表单插件的基类，与表单插件同样托管。
 */
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
