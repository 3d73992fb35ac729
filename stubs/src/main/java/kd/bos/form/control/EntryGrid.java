/*
 * 平台的替身（stand-in）：分录表格：选中行、焦点行（即模型的当前行）、行点击与超链接监听。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    /**
     * 选中行并把焦点（模型的当前行）移到 focusRow
     */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        view.getModel().setEntryCurrentRowIndex(key, focusRow);
    }

    /**
     * 点击一行：焦点移到该行，再通知行点击监听
     */
    public void entryRowClick(int row) {
        if (row >= 0) {
            view.getModel().setEntryCurrentRowIndex(key, row);
        }
        RowClickEvent evt = new RowClickEvent(this, row);
        for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
            l.entryRowClick(evt);
        }
    }

    /**
     * 点击一行的超链接字段
     */
    public void hyperLinkClick(String fieldName, int row) {
        if (row >= 0) {
            view.getModel().setEntryCurrentRowIndex(key, row);
        }
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row);
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(evt);
        }
    }
}
