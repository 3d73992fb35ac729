/*
 * 平台的替身（stand-in）：页面上发起的操作，操作事件的来源。
 */
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
