/*
 * 平台的替身（stand-in）：列表的一列（取数字段名，可为 a.b 路径）。
 */
package kd.bos.entity.datamodel;

public class ListField {

    private final String listFieldKey;

    public ListField(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }
}
