/*
 * 平台的替身（stand-in）：主实体（单据、基础资料）的类型，由 kd.bos.stub.Metadata 按元数据 JSON 建立。
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }
}
