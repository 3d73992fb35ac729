/*
 * 平台的替身（stand-in）：列表页面上的单据列表控件（billlistap）：当前行。
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;

public class BillList extends Control {

    public BillList(String key, IListView view) {
        super(key, view);
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return ((IListView) view).getCurrentSelectedRowInfo();
    }
}
