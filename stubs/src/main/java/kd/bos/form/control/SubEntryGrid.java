/*
 * 平台的替身（stand-in）：子分录表格，行属于父分录的当前行。
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class SubEntryGrid extends EntryGrid {

    public SubEntryGrid(String key, IFormView view) {
        super(key, view);
    }
}
