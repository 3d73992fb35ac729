/*
 * 平台的替身（stand-in）：页面上发起的操作，操作事件的来源。
 */
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey, String type, IFormView view) {
        super(operateKey, type, view);
    }
}
