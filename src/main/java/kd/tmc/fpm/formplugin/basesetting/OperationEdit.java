/*
 * A dialog for picking operations from a list that the caller passes in. afterCreateNewData fills
 * the entry grid from the custom parameter "operator", a list of maps with key, name and type.
 * afterBindData then selects the rows whose key appears in "operator_selected". The OK button
 * returns the selected keys and names to the parent and closes the dialog.
 */
package kd.tmc.fpm.formplugin.basesetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

public class OperationEdit extends AbstractFormPlugin implements RowClickEventListener {

    private static final String ENTRY_ENTITY = "entryentity";
    private static final String BTN_OK = "btnok";
    private static final String ENTRY_KEY = "key";
    private static final String ENTRY_NAME = "name";
    private static final String ENTRY_TYPE = "type";

    @Override
    public void initialize() {
        super.initialize();
        addClickListeners(BTN_OK);
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object value = this.getView().getFormShowParameter().getCustomParams().get("operator");
        // A missing or non-list parameter counts as empty, and the grid is then left untouched.
        List<Map<String,Object>> ops = value instanceof List ? (List<Map<String,Object>>)value :  new ArrayList<>();
        if (EmptyUtil.isEmpty(ops)) {

            return;
        }

        IDataModel model = this.getModel();
        // Existing rows are deleted before one row per operation is created, so the grid matches
        // the list exactly. rowKeys[i] is the row for ops.get(i).
        model.deleteEntryData(ENTRY_ENTITY);
        int[] rowKeys = model.batchCreateNewEntryRow(ENTRY_ENTITY, ops.size());
        for(int i=0; i<ops.size(); i++) {
            Map<String, Object> objectMap = ops.get(i);
            String key = (String)objectMap.get(ENTRY_KEY);
            model.setValue(ENTRY_KEY, key, rowKeys[i]);
            model.setValue(ENTRY_NAME, objectMap.get(ENTRY_NAME), rowKeys[i]);
            model.setValue(ENTRY_TYPE, objectMap.get(ENTRY_TYPE), rowKeys[i]);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object selected = this.getView().getFormShowParameter().getCustomParams().get("operator_selected");
        // Selected keys are matched against the key column in grid order. For example, selected
        // ["a","c"] against rows a, b, c gives rows 0 and 2, with focus on row 0.
        List<String> selectedList = selected instanceof List ? (List<String>)selected : new ArrayList<>();

        if (EmptyUtil.isEmpty(selectedList)) {

            return;
        }
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        int index = 0;

        DynamicObjectCollection entryEntity = this.getModel()
                .getEntryEntity(ENTRY_ENTITY);
        List<Integer> selectRows = new ArrayList<>(selectedList.size());
        for (int i = 0; i < entryEntity.size(); i++) {
            String key = entryEntity.get(i).getString(ENTRY_KEY);
            if (selectedList.contains(key)) {

                selectRows.add(i);
            }
        }

        if (EmptyUtil.isNoEmpty(selectRows)) {

            entryGrid.selectRows(selectRows.stream().mapToInt(i->i).toArray(), selectRows.get(0));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button btn = (Button) evt.getSource();
        String key = btn.getKey();
        switch (key) {

            case BTN_OK:
                close();
                break;
            default:
        }
    }

    /**
     * At least one row must be selected, otherwise a tip is shown and the dialog stays open. Keys
     * are joined with commas and names with semicolons: rows with keys save and submit and names
     * Save and Submit return key "save,submit" and name "Save;Submit".
     */
    private void close() {

        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);

        Map<String, String> map = new HashMap<>(4);
        StringBuilder keyBuilder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        if (selectRows.length < 1) {

            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要操作的记录。", "OperationEdit_0", "tmc-fpm-formplugin"));
            return;
        }

        for (int i : selectRows) {

            DynamicObject dynamicObject = entryEntity.get(i);

            String key = dynamicObject.getString(ENTRY_KEY);
            keyBuilder.append(key).append(",");

            nameBuilder.append(dynamicObject.getString(ENTRY_NAME)).append(";");
        }

        // Removes the separator appended after the last entry.
        if (keyBuilder.length() != 0) {
            keyBuilder.deleteCharAt(keyBuilder.length() - 1);
        }
        if (nameBuilder.length() != 0) {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }

        map.put(ENTRY_KEY, keyBuilder.toString());
        map.put(ENTRY_NAME, nameBuilder.toString());

        // The map is returned to the parent before the view is closed.
        this.getView().returnDataToParent(map);
        this.getView().close();
    }
}
