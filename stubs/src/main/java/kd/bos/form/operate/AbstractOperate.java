/*
 * 平台的替身（stand-in）：一次操作（标识、类型、所在页面）。
 */
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public abstract class AbstractOperate {

    private final String operateKey;
    private final String type;
    private final IFormView view;

    protected AbstractOperate(String operateKey, String type, IFormView view) {
        this.operateKey = operateKey;
        this.type = type;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** save | submit | audit | unaudit | delete | refresh | disable | enable | new | deleteentry | donothing */
    public String getType() {
        return type;
    }

    public IFormView getView() {
        return view;
    }
}
