/*
 * 共享库 kd.tmc.fbp 的替身（stand-in）：页面赋值帮助：赋值而不触发字段改变事件。
 */
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class TmcViewInputHelper {

    /**
     * 在 beginInit/endInit 之间赋值（不触发 propertyChanged），再刷新该单元格
     */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int row, int parentRow) {
        model.beginInit();
        try {
            model.setValue(key, value, row, parentRow);
        } finally {
            model.endInit();
        }
        view.updateView(key, row);
    }
}
