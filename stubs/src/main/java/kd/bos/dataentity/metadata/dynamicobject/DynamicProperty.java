/*
 * 平台的替身（stand-in）：动态实体属性，带种类、引用实体和（分录的）行类型。
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String kind;
    private final String baseEntityId;
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String baseEntityId) {
        this.name = name;
        this.kind = kind;
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getKind() {
        return kind;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** 是否为行集合（分录、子分录、多选引用） */
    public boolean isCollection() {
        return itemType != null;
    }

    /** 是否为单个引用 */
    public boolean isReference() {
        return "basedata".equals(kind);
    }

    @Override
    public String toString() {
        return name + ":" + kind + (baseEntityId == null ? "" : ":" + baseEntityId);
    }
}
