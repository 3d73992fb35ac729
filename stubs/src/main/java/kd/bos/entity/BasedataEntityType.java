/*
 * 平台的替身（stand-in）：基础资料实体的类型，给出名称属性名。
 */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    private final String nameProperty;

    public BasedataEntityType(String name, String nameProperty) {
        super(name);
        this.nameProperty = nameProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }
}
