/*
 * 平台的替身（stand-in）：数据实体的基类，给出主键。
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
