/*
 * 平台的替身（stand-in）内部：列表宿主。用单据元数据（列表表单有元数据时由它覆盖）的 listPlugins、filterColumns、listFields：
 * 过滤容器初始化（常用过滤列、默认值即首次过滤值）、建取数器（插件可换）、每次取数前 setFilter，
 * 行从替身存储查出；选中行、当前行、超链接（不取消时打开该行单据）、搜索、切换过滤方案、过滤列 F7、F7 选中返回。
 */
package kd.bos.stub.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterContainer;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Metadata;
import kd.bos.stub.Values;

public class ListView extends FormView implements IListView {

    private static final Set<String> NEEDS_ROWS = new LinkedHashSet<>(Arrays.asList("delete", "submit", "audit",
            "unaudit", "disable", "enable"));

    private final ListShowParameter listParam;
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private List<Map<String, List<Object>>> customFilter = new ArrayList<>();
    private ListDataProvider provider;
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private ListSelectedRow current;

    ListView(ListShowParameter param, FormView parent) {
        super(param, parent, param.getBillFormId(), listMeta(param));
        this.listParam = param;
    }

    /** 列表表单（非 bos_list）有自己的元数据时，它的键（listPlugins、filterColumns、controls……）盖过单据的 */
    private static JSONObject listMeta(ListShowParameter param) {
        JSONObject bill = Metadata.raw(param.getBillFormId());
        JSONObject form = param.getFormId() == null ? null : Metadata.raw(param.getFormId());
        if (form == null) {
            return bill;
        }
        JSONObject m = new JSONObject(new LinkedHashMap<>(bill == null ? new JSONObject() : bill));
        m.putAll(form);
        return m;
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    @Override
    protected String pluginsKey() {
        return "listPlugins";
    }

    /** 列表：过滤容器初始化，建取数器（插件可换） */
    @Override
    protected void prepareData(EventObject e) {
        JSONArray cols = meta.getJSONArray("filterColumns");
        for (int i = 0; cols != null && i < cols.size(); i++) {
            filterColumns.add(new CommonFilterColumn(cols.getString(i)));
        }
        initFilter();
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        provider.setEntityId(getBillFormId());
        provider.setListFields(listFields());
    }

    /** 列表：取数 */
    @Override
    protected void bindData() {
        refresh();
    }

    /** 过滤容器初始化（容器的监听、列表插件），列的默认值成为过滤值 */
    private void initFilter() {
        FilterContainerInitEvent init = new FilterContainerInitEvent(this, filterColumns);
        ((FilterContainer) getControl("filtercontainerap")).fireInit(init);
        fireList(p -> p.filterContainerInit(new FilterContainerInitArgs(init)));
        customFilter = new ArrayList<>();
        for (FilterColumn c : filterColumns) {
            String d = ((CommonFilterColumn) c).getDefaultValue();
            if (d != null && !d.isEmpty()) {
                customFilter.add(condition(c.getFieldName(), Collections.singletonList(d)));
            }
        }
    }

    /** 切换过滤方案：方案模式记入 ListCache，过滤容器重新初始化，按列的默认值重新取数 */
    public void switchFilterMode(int mode) {
        request(() -> {
            new ListCache(getPageCache()).setFilterMode(mode);
            initFilter();
            refresh();
        });
    }

    private static Map<String, List<Object>> condition(String field, Collection<?> values) {
        Map<String, List<Object>> c = new LinkedHashMap<>();
        c.put("FieldName", new ArrayList<>(Collections.singletonList(field)));
        c.put("Value", new ArrayList<Object>(values));
        return c;
    }

    /** 过滤值变成条件：引用的名称、编码列按主键过滤（x.name -> x.id），一个值为 =，多个为 in 列表，数字文本为 Long */
    private static QFilter toQFilter(Map<String, List<Object>> c) {
        List<Object> names = c.get("FieldName");
        List<Object> values = new ArrayList<>();
        for (Object v : c.getOrDefault("Value", Collections.emptyList())) {
            String text = v == null ? "" : v.toString().trim();
            if (!text.isEmpty()) {
                values.add(text.matches("-?\\d{1,18}") ? (Object) Long.valueOf(text) : v);
            }
        }
        if (names == null || names.isEmpty() || values.isEmpty()) {
            return null;
        }
        String field = names.get(0).toString();
        if (field.endsWith(".name") || field.endsWith(".number")) {
            field = field.substring(0, field.lastIndexOf('.')) + ".id";
        }
        return values.size() == 1 ? new QFilter(field, "=", values.get(0)) : new QFilter(field, "in", values);
    }

    private String numberProperty() {
        String n = meta.getString("numberProperty");
        return n != null ? n : "basedata".equals(meta.getString("type")) ? "number" : "billno";
    }

    /** 列表的列：元数据 listFields；没有时为 id、编号、名称（基础资料）和表头声明的字段（引用取 x.id） */
    private List<ListField> listFields() {
        Set<String> keys = new LinkedHashSet<>();
        JSONArray lf = meta.getJSONArray("listFields");
        if (lf != null) {
            keys.add("id");
            lf.forEach(k -> keys.add(k.toString()));
        } else {
            keys.addAll(Arrays.asList("id", numberProperty()));
            if ("basedata".equals(meta.getString("type"))) {
                keys.add(meta.getString("nameProperty") == null ? "name" : meta.getString("nameProperty"));
            }
            for (IDataEntityProperty p : entityType.getProperties()) {
                if ("basedata".equals(p.getKind())) {
                    keys.add(p.getName() + ".id");
                } else if (p.getItemType() == null) {
                    keys.add(p.getName());
                }
            }
        }
        List<ListField> fields = new ArrayList<>();
        keys.forEach(k -> fields.add(new ListField(k)));
        return fields;
    }

    /**
     * 重新取数：过滤容器条件经插件 setFilter，再加上打开参数里的过滤；选中行清空
     */
    public void refresh() {
        List<QFilter> qFilters = new ArrayList<>();
        for (Map<String, List<Object>> c : customFilter) {
            QFilter q = toQFilter(c);
            if (q != null) {
                qFilters.add(q);
            }
        }
        SetFilterEvent e = new SetFilterEvent(this, qFilters);
        fireList(p -> p.setFilter(e));
        List<QFilter> all = new ArrayList<>(e.getQFilters());
        ListFilterParameter lfp = listParam.getListFilterParameter();
        all.add(lfp.getFilter());
        all.addAll(lfp.getQFilters());
        all.removeIf(Objects::isNull);
        provider.setQFilters(all);
        rows = provider.getData(0, -1);
        selected.clear();
        current = null;
    }

    @Override
    protected String controlType(String key) {
        String t = super.controlType(key);
        if ("control".equals(t) && "billlistap".equals(key)) {
            return "billlist";
        }
        return "control".equals(t) && "filtercontainerap".equals(key) ? "filtercontainer" : t;
    }

    @Override
    protected Control createControl(String key, String type) {
        return "billlist".equals(type) ? new BillList(key, this) : super.createControl(key, type);
    }

    // ---------------------------------------------------------------- IListView

    @Override
    public String getBillFormId() {
        return listParam.getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection(selected);
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return current;
    }

    /** 列表当前的行（查询行） */
    public DynamicObjectCollection getListRows() {
        return rows;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    // ---------------------------------------------------------------- 操作

    @Override
    protected List<Object> operationTargets() {
        List<Object> pks = new ArrayList<>();
        selected.forEach(r -> pks.add(r.getPrimaryKeyValue()));
        return pks;
    }

    /** 要选中行的操作：这些类型的，和元数据 rowOperations 里列出的 */
    @Override
    protected boolean needsData(String key, String type) {
        JSONArray rowOps = meta.getJSONArray("rowOperations");
        return NEEDS_ROWS.contains(type) || rowOps != null && rowOps.contains(key);
    }

    @Override
    protected void refreshData() {
        refresh();
    }

    @Override
    protected void afterDelete() {
        refresh();
    }

    @Override
    protected List<DynamicObject> objectsToChange(List<Object> targets) {
        List<DynamicObject> objs = new ArrayList<>();
        for (Object pk : targets) {
            DynamicObject o = BusinessDataServiceHelper.loadSingle(pk, getBillFormId());
            if (o != null) {
                objs.add(o);
            }
        }
        return objs;
    }

    /** 列表的工具栏点击交给全部列表插件 */
    @Override
    protected boolean receivesItemClicks(AbstractFormPlugin p) {
        return true;
    }

    // ---------------------------------------------------------------- person 动作

    private ListSelectedRow toSelected(DynamicObject row) {
        ListSelectedRow r = new ListSelectedRow(row.get("id"));
        r.setBillNo(row.getString(numberProperty()));
        return r;
    }

    /** 勾选主键为 pks 的行（焦点在第一行） */
    public void selectListRows(Object... pks) {
        request(() -> {
            selected.clear();
            for (Object pk : pks) {
                rows.stream().filter(r -> Values.eq(r.get("id"), pk)).findFirst()
                        .ifPresent(r -> selected.add(toSelected(r)));
            }
            current = selected.isEmpty() ? null : selected.get(0);
        });
    }

    /** 点第 row 行：选中并聚焦这一行 */
    public void rowClick(int row) {
        request(() -> {
            current = toSelected(rows.get(row));
            selected.clear();
            selected.add(current);
        });
    }

    /** 点第 row 行的超链接字段：聚焦该行，插件 billListHyperLinkClick，未取消则打开该行单据（已开着时只切到它的页签） */
    public void hyperLinkClick(String fieldName, int row) {
        request(() -> {
            current = toSelected(rows.get(row));
            HyperLinkClickArgs args = new HyperLinkClickArgs(getControl("billlistap"), fieldName, row);
            fireList(p -> p.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                showBill(current.getPrimaryKeyValue(), OperationStatus.VIEW);
            }
        });
    }

    /**
     * 在过滤容器里填值并搜索：search("bodysystem.name", 101L, "fetchpurpose", Arrays.asList("1", "2"))；
     * 没给的列保留当前值，空值清除该列
     */
    public void search(Object... fieldsAndValues) {
        request(() -> {
            Map<String, Collection<?>> given = new LinkedHashMap<>();
            for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
                Object v = fieldsAndValues[i + 1];
                given.put(String.valueOf(fieldsAndValues[i]), v instanceof Collection ? (Collection<?>) v
                        : v == null ? Collections.emptyList() : Collections.singletonList(v));
            }
            List<Map<String, List<Object>>> list = new ArrayList<>();
            for (Map<String, List<Object>> c : customFilter) {
                if (!given.containsKey(String.valueOf(c.get("FieldName").get(0)))) {
                    list.add(condition(String.valueOf(c.get("FieldName").get(0)), c.get("Value")));
                }
            }
            given.forEach((f, v) -> list.add(condition(f, v)));
            Map<String, List<Map<String, List<Object>>>> values = new HashMap<>();
            values.put("customfilter", list);
            ((FilterContainer) getControl("filtercontainerap")).fireSearch(new SearchClickEvent(this, values));
            fireList(p -> p.filterContainerSearchClick(new FilterContainerSearchClickArgs(values)));
            customFilter = values.get("customfilter") == null ? new ArrayList<>() : values.get("customfilter");
            refresh();
        });
    }

    /** 点过滤列的 F7：插件 filterContainerBeforeF7Select 给条件，按条件打开引用实体的 F7 列表并返回它 */
    public FormView filterF7(String fieldName) {
        return request(() -> {
            BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(this, fieldName, new ArrayList<>());
            fireList(p -> p.filterContainerBeforeF7Select(evt));
            String head = fieldName.contains(".") ? fieldName.substring(0, fieldName.indexOf('.')) : fieldName;
            IDataEntityProperty prop = findProperty(entityType, head);
            if (prop == null || prop.getBaseEntityId() == null) {
                return null;
            }
            ListShowParameter f7 = new ListShowParameter();
            f7.setFormId("bos_listf7");
            f7.setBillFormId(prop.getBaseEntityId());
            f7.setLookUp(true);
            f7.getOpenStyle().setShowType(ShowType.Modal);
            f7.getListFilterParameter().getQFilters().addAll(evt.getQfilters());
            return open(f7, this);
        }, null);
    }

    /** F7 选择：勾选这些行，作为 ListSelectedRowCollection 返回给父页面并关闭 */
    public void pick(Object... pks) {
        selectListRows(pks);
        request(() -> {
            returnDataToParent(getSelectedRows());
            close();
        });
    }
}
