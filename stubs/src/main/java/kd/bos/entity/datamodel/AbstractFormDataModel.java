/*
 * 平台的替身（stand-in）：页面数据模型的实现。数据对象按实体元数据建立；字段按所在的表头、分录、子分录
 * 定位（不给行号时取分录的当前行，子分录属于父分录的当前行）；赋值在 beginInit/endInit 之外、值有变化时
 * 通知监听（宿主据此触发插件的 propertyChanged）；基础资料字段可按主键赋值，多选基础资料可按主键数组赋值。
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.stub.Values;

public abstract class AbstractFormDataModel implements IDataModel {

    /** 字段或分录名 -> 所在分录名（表头为 ""） */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, DynamicProperty> props = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final List<Consumer<PropertyChangedArgs>> listeners = new ArrayList<>();
    private DynamicObject dataEntity;
    private int initDepth;
    private boolean dataChanged;

    protected AbstractFormDataModel(DynamicObjectType type) {
        index(type, "");
    }

    private void index(DynamicObjectType t, String owner) {
        for (IDataEntityProperty p : t.getProperties()) {
            if (!owner.isEmpty() && ("id".equals(p.getName()) || "seq".equals(p.getName()))) {
                continue;
            }
            owners.putIfAbsent(p.getName(), owner);
            props.putIfAbsent(p.getName(), (DynamicProperty) p);
            if (isEntry(p)) {
                index(p.getItemType(), p.getName());
            }
        }
    }

    private static boolean isEntry(IDataEntityProperty p) {
        return "entry".equals(p.getKind()) || "subentry".equals(p.getKind());
    }

    public void addDataModelChangeListener(Consumer<PropertyChangedArgs> listener) {
        listeners.add(listener);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    /** 字段（或子分录）所在的分录；表头的为 null */
    public String getEntryKeyOf(String key) {
        String owner = owners.get(key);
        return owner == null || owner.isEmpty() ? null : owner;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, so both overloads return the same object with its
     * entries; in the platform the flag asks for entry rows to be included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        return rowObject(getEntryKeyOf(key), row, -1).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, -1);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        String entry = getEntryKeyOf(key);
        String parent = entry == null ? null : getEntryKeyOf(entry);
        int r = entry == null ? -1 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        int pr = parent == null ? -1 : parentRow < 0 ? getEntryCurrentRowIndex(parent) : parentRow;
        DynamicObject obj = rowObject(entry, r, pr);
        Object old = obj.get(key);
        put(obj, key, value);
        Object now = obj.get(key);
        if (initDepth > 0 || !(now instanceof Collection) && Values.eq(old, now)) {
            return;
        }
        dataChanged = true;
        IDataEntityProperty p = props.containsKey(key) ? props.get(key) : new DynamicProperty(key, "text", null);
        PropertyChangedArgs e = new PropertyChangedArgs(p, new ChangeData[]{new ChangeData(old, now)});
        for (Consumer<PropertyChangedArgs> l : listeners) {
            l.accept(e);
        }
    }

    private void put(DynamicObject obj, String key, Object value) {
        DynamicProperty p = obj.getDataEntityType().getProperty(key);
        String kind = p == null ? "" : p.getKind();
        if ("mulbasedata".equals(kind) && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType(), obj);
            for (Object ref : items(value)) {
                rows.addNew().set("fbasedataid", ref);
            }
            value = rows;
        } else if ("basedata".equals(kind)) {
            value = isEmptyRef(value) ? null : value;
        } else if (p != null && !p.isCollection()) {
            value = Values.convert(kind, value);
        }
        obj.set(key, value);
    }

    /** 空的引用：null、0、空文本 */
    private static boolean isEmptyRef(Object v) {
        if (v == null || v instanceof DynamicObject) {
            return v == null;
        }
        BigDecimal d = Values.toDecimal(v);
        return d == null ? v.toString().trim().isEmpty() : d.signum() == 0;
    }

    private static Collection<?> items(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private DynamicObject rowObject(String entry, int row, int parentRow) {
        if (entry == null) {
            return dataEntity;
        }
        return rows(entry, parentRow).get(row < 0 ? getEntryCurrentRowIndex(entry) : row);
    }

    private DynamicObjectCollection rows(String entry, int parentRow) {
        String parent = getEntryKeyOf(entry);
        return rowObject(parent, parentRow, -1).getDynamicObjectCollection(entry);
    }

    /** 分录的行数；子分录的父行不存在时为 0 */
    private int size(String entry) {
        String parent = getEntryKeyOf(entry);
        if (parent != null && getEntryCurrentRowIndex(parent) < 0) {
            return 0;
        }
        return rows(entry, -1).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, -1);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        rows.addNew().set("seq", rows.size());
        if (getEntryCurrentRowIndex(entryKey) < 0) {
            setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        }
        changed();
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /**
     * 按 TableValueSetter 批量建行并赋值，不触发字段改变事件
     */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] rows = batchCreateNewEntryRow(entryKey, setter.getRows().size());
        DynamicObjectCollection coll = rows(entryKey, -1);
        for (int i = 0; i < rows.length; i++) {
            Object[] values = setter.getRows().get(i);
            for (int f = 0; f < setter.getFields().size() && f < values.length; f++) {
                put(coll.get(rows[i]), setter.getFields().get(f), values[f]);
            }
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        rows.remove(row);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        changed();
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey, -1).clear();
        currentRows.remove(entryKey);
        changed();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = size(entryKey);
        Integer current = currentRows.get(entryKey);
        if (current == null) {
            return size > 0 ? 0 : -1;
        }
        return Math.min(current, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
        owners.forEach((key, owner) -> {
            if (owner.equals(entryKey)) {
                currentRows.remove(key);
            }
        });
    }

    private void changed() {
        if (initDepth == 0) {
            dataChanged = true;
        }
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }
}
