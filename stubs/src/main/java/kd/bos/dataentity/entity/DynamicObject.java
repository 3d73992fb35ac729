/*
 * 平台的替身（stand-in）：动态数据对象。按名（或 a.b 路径，经过引用）取值、赋值；引用字段可赋对象或主键，
 * 取值时按主键从替身存储里读出引用的对象（读一次后留在对象里）。
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.DataStore;
import kd.bos.stub.Metadata;
import kd.bos.stub.Values;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            Object init = initialValue((DynamicProperty) p);
            if (init != null) {
                values.put(p.getName().toLowerCase(Locale.ROOT), init);
            }
        }
    }

    private Object initialValue(DynamicProperty p) {
        if (p.isCollection()) {
            return new DynamicObjectCollection(p.getItemType(), this);
        }
        switch (p.getKind()) {
            case "long":
                return 0L;
            case "integer":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** 分录行的上级对象 */
    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        return Values.plain(values.get("id"));
    }

    public boolean containsProperty(String name) {
        name = name.toLowerCase(Locale.ROOT);
        return type.getProperty(name) != null || values.containsKey(name);
    }

    /** 名字不分大小写 */
    public Object get(String name) {
        name = name.toLowerCase(Locale.ROOT);
        if (values.containsKey(name)) {
            return own(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        String ref = Metadata.refOfIdName(type, name);
        // A name that is not stored, not an a.b path and not an id alias gives null in this stub,
        // whereas the platform's DynamicObject throws for a property its type does not declare.
        return ref != null ? Values.plain(values.get(ref)) : null;
    }

    private Object own(String name) {
        Object v = values.get(name);
        DynamicProperty p = type.getProperty(name);
        if (v != null && !(v instanceof DynamicObject) && p != null && p.isReference()) {
            DynamicObject ref = DataStore.load(Metadata.get(p.getBaseEntityId()), v);
            if (ref == null) {
                return null;
            }
            values.put(name, ref);
            return ref;
        }
        return v;
    }

    public void set(String name, Object value) {
        name = name.toLowerCase(Locale.ROOT);
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            Object head = get(name.substring(0, dot));
            if (!(head instanceof DynamicObject)) {
                throw new IllegalArgumentException("cannot set " + name + " on " + type.getName());
            }
            ((DynamicObject) head).set(name.substring(dot + 1), value);
            return;
        }
        String ref = Metadata.refOfIdName(type, name);
        if (ref != null) {
            name = ref;
        }
        DynamicProperty p = type.getProperty(name);
        if (p != null && p.isReference() && !(value instanceof DynamicObject)) {
            value = DataStore.key(value);
        } else if (value instanceof DynamicObjectCollection && p != null && p.isCollection()) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
        }
        // An undeclared name is stored as given in this stub, whereas the platform's DynamicObject
        // refuses to set a property its type does not declare.
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : Values.plain(v).toString();
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(Values.toBoolean(get(name)));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    /** 金额字段在平台里没有空值，空按 0 */
    public BigDecimal getBigDecimal(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? BigDecimal.ZERO : d;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        throw new ClassCastException(name + " of " + type.getName() + " is not a reference: " + v);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            DynamicProperty p = type.getProperty(name);
            if (p == null || !p.isCollection()) {
                return null;
            }
            v = new DynamicObjectCollection(p.getItemType(), this);
            values.put(p.getName().toLowerCase(Locale.ROOT), v);
        }
        return (DynamicObjectCollection) v;
    }

    /** 当前存着的名字（小写）和值（引用可能仍是主键），供替身的存储使用 */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.getName()).append('{');
        values.forEach((k, v) -> sb.append(k).append('=')
                .append(v instanceof DynamicObjectCollection ? "[" + ((DynamicObjectCollection) v).size() + " rows]" : Values.plain(v))
                .append(", "));
        return sb.append('}').toString();
    }
}
