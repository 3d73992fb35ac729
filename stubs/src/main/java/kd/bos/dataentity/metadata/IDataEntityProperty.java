/*
 * 平台的替身（stand-in）：实体的一个属性（字段、分录、引用）。
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataEntityProperty {

    String getName();

    /** text | long | integer | decimal | boolean | date | combo | basedata | mulbasedata | entry | subentry */
    String getKind();

    /** 引用（basedata、mulbasedata）的实体标识，其余为 null */
    String getBaseEntityId();

    /** 分录、子分录、多选引用的行类型，其余为 null */
    DynamicObjectType getItemType();
}
