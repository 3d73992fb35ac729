/*
 * 平台的替身（stand-in）：列表取数器。宿主设好实体、列、过滤后调用 getData(start, limit)，
 * 从替身存储查出列表行（查询行：引用是主键，a.b 路径是同名的列）；limit < 0 取到末尾。
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {

    private String entityId;
    private List<ListField> listFields = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        String fields = listFields.stream().map(ListField::getListFieldKey).collect(Collectors.joining(","));
        DynamicObjectCollection all = QueryServiceHelper.query(entityId, fields, qFilters.toArray(new QFilter[0]));
        int from = Math.min(Math.max(start, 0), all.size());
        int to = limit < 0 ? all.size() : Math.min(all.size(), from + limit);
        if (from == 0 && to == all.size()) {
            return all;
        }
        return new DynamicObjectCollection(all.getDynamicObjectType(), null, all.subList(from, to));
    }
}
