/*
 * 平台的替身（stand-in）：打开列表（含 F7 选择列表）的参数：单据标识、带入的过滤、是否选中返回等。
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean lookUp;
    private int f7Style;
    private boolean showWaterMark;
    private boolean showTitle = true;
    private boolean showFilter = true;
    private boolean showQuickFilter = true;
    private boolean showFrequent = true;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }

    /**
     * This stub only stores this flag and the other show flags next to it, with no getter for any
     * of them, whereas on the platform they decide which parts of the list page are shown.
     */
    public void setShowWaterMark(boolean showWaterMark) {
        this.showWaterMark = showWaterMark;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
