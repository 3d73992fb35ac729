/*
 * Builds the choices and defaults of a list page's common filter panel around one selected system
 * id, held in currModelId. That id drives three kinds of column: the system column, a dimension
 * column and a currency column. filterContainerInit runs initFilterItem once per filter mode,
 * using flags in the page cache. initFilterItem first loads the authorized system ids into the
 * page cache, where it may also pick up the user's default system, and then fills each column by
 * querying fpm_bodysysmanage, fpm_dimension or fpm_member. filterSearchClickEvent takes the system
 * the user chose, caches it, drops dimension conditions when the system changed and rebuilds the
 * columns. filterContainerBeforeF7Select reads the cached system back to restrict F7 lookups in
 * the same way, and subclasses adjust field names and dimension rows through the protected hooks.
 */
package kd.tmc.fpm.formplugin.basesetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.dync.AbstractTmcDyncListPlugin;
import kd.tmc.fpm.common.enums.AppTypeEnum;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.helper.ModelHelper;
import kd.tmc.fpm.utils.system.DefaultModelHelper;

public class FpmBaseFilterPlugin extends AbstractTmcDyncListPlugin {

    /**
     * Kept so filterSearchClickEvent can rebuild the columns. It is assigned only in
     * filterContainerInit.
     */
    private FilterContainerInitArgs initArgs;
    /**
     * Holds either a Long, when taken from the default system, or a String, when taken from a
     * search or the page cache. The code converts both forms, and null means no system is chosen.
     */
    protected Object currModelId = null;

    /**
     * The page cache keeps the last filter mode under this key. The presence of INIT_FLAG means
     * initFilterItem has already run for that mode.
     */
    protected static final String FILTER_MODE = "filterMode";
    protected static final String INIT_FLAG = "init";
    protected static final String INIT_FLAG_TRUE = "true";

    protected static final String BILL_FORM_ID_KEY = "billFormId";
    /**
     * The page cache stores the system id as a string under this key, and
     * filterContainerBeforeF7Select reads it back from there.
     */
    protected static final String CURRENT_MODEL_ID_KEY = "currModelId";
    protected static final String DEFAULT_CURRENCY_PROPERTY = "currency";
    protected static final String DEFAULT_DIMENSION_PROPERTY = "dimension";

    // 已授权的体系id集合
    protected static final String AUTH_BODY_SYSTEM_IDS = "authBodySystemIds";

    protected void fillPageData(){}

    /**
     * Returns the property prefix of the system field, chosen by bill form id: "model" for the two
     * template forms, "bodysys" for the two match-rule forms. Any other form gets null, which
     * turns off all system handling: no authorized ids are loaded and no column is treated as the
     * system column.
     */
    protected String getBodySystemProp() {
        IListView view = (IListView)getView();
        String billFormId = view.getBillFormId();
        if (Arrays.asList("fpm_template", "fpm_template_analysis").contains(billFormId)) {
            return "model";
        } else if (Arrays.asList("fpm_matchrule", "cff_matchrule").contains(billFormId)) {
            return "bodysys";
        }
        return null;
    }

    // 币种维度属性名称
    protected String getCurrencyProp() {
        return "currency";
    }

    // 体系维度属性名称
    protected String getDimensionProp() {
        return "dimension";
    }

    // 数据实体名称
    protected String getEntityName() {
        return null;
    }

    /**
     * Stores the filter mode only after comparing it with the cached one. For example, a switch
     * from mode "0" to "1" removes INIT_FLAG so the columns are initialized again. A repeated call
     * with the same mode skips initFilterItem, so values the user already chose are not reset to
     * defaults.
     */
    public void filterContainerInit(FilterContainerInitEvent args) {

        FilterContainerInitArgs initArgs = new FilterContainerInitArgs(args);
        this.initArgs = initArgs;

        // 当前过滤方案 发生变更 则重新初始化
        String filterMode = this.getFilterMode();
        if (!Objects.equals(this.getPageCache().get(FILTER_MODE), filterMode)) {
            this.getPageCache().remove(INIT_FLAG);
        }
        this.getPageCache().put(FILTER_MODE, filterMode);

        //1、判断过滤方案，如果已经初始化过，则不在初始化
        if (this.getPageCache().get(INIT_FLAG) == null){
            this.getPageCache().put(INIT_FLAG, INIT_FLAG_TRUE);
            initFilterItem(initArgs);
        }
    }

    protected void initFilterItem(FilterContainerInitArgs args){

        String systemProp = getBodySystemProp();
        String currencyProp = getCurrencyProp();
        String dimensionProp = getDimensionProp();

        //获取所有的方案过滤方列
        List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();

        // 过滤字段集合
        FilterColumn systemColumn = filterColumns.stream().filter(f->
                systemProp != null && f.getFieldName().startsWith(systemProp)).findFirst().orElse(null);
        if (systemColumn != null) {
            initAuthSystems();
        }

        ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // Read once, before any column is changed.
        boolean lookUp = listShowParameter.isLookUp();
        for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();

            // Matches by prefix, so a field such as "model.name" counts for "model". The branches
            // are checked in order, so a field matching both the system prefix and another prefix
            // is handled as the system column.
            if (systemProp != null && fieldName.startsWith(systemProp)) {
                // 只有只初始化一次 有多次初始化，默认字段被重置为第一个
                if (currModelId != null) {
                    // f7应用形态不设置默认值（使用listshowparameter.isLookUp会被上个值影响）
                    if (Objects.equals(this.getView().getFormShowParameter().getCustomParam("viewtype"), "f7")) {
                        // This return leaves the whole method, so columns after the system column
                        // get no items in the f7 view type.
                        return;
                    }
                    // 系统分配F7带的参数，不设置为默认值
                    if (!lookUp) {
                        commonFilterColumn.setDefaultValue(currModelId.toString());
                    }
                }
                // The system items are set even when no system is chosen. They are limited to the
                // authorized ids and ordered by number.
                commonFilterColumn.setComboItems(initModelItemsList());
            } else if (fieldName.startsWith(dimensionProp)) {
                // The dimension default is cleared and the items are limited to enabled dimensions
                // of the current system. A String id is converted to Long, for example "123"
                // becomes 123L, while a Long is used as it is.
                commonFilterColumn.setDefaultValue("");
                List<QFilter> qFilterList = new ArrayList<>(2);
                qFilterList.add(new QFilter("enable", "=", "1"));
                if (currModelId != null) {
                    qFilterList.add(new QFilter(String.join(".", "bodysystem", "id"),
                            "=",currModelId instanceof String ? Long.valueOf((String) currModelId) : currModelId));
                    commonFilterColumn.setComboItems(initDimItemsList(qFilterList.toArray(new QFilter[0])));
                } else {
                    commonFilterColumn.setComboItems(new ArrayList<>());
                    // With no system chosen, the column gets an empty list and the method stops,
                    // so later columns are left unchanged.
                    return;
                }
            } else if (fieldName.startsWith(currencyProp)) {
                commonFilterColumn.setDefaultValue("");
                List<QFilter> qFilterList = new ArrayList<>(2);
                qFilterList.add(new QFilter("enable", "=", "1"));
                if (currModelId != null) {
                    // Long.valueOf(toString()) accepts both the String and the Long form of
                    // currModelId. Only enabled currency-type members of the system are offered.
                    qFilterList.add(new QFilter("bodysystem.id", "=", Long.valueOf(currModelId.toString())));
                    qFilterList.add(new QFilter("dimtype", "=", DimsionEnums.CURRENCY.getNumber()));
                    commonFilterColumn.setComboItems(initMemberItemsList(qFilterList.toArray(new QFilter[0])));
                } else {
                    commonFilterColumn.setComboItems(new ArrayList<>());
                    return;
                }
            }
        }
    }

    /**
     * Caches the authorized system ids as JSON for getAuthBodySystemIds. The user's default system
     * is adopted only when no system is set yet, so a system chosen earlier in this plugin
     * instance is not overwritten. The adopted id is also cached as a string.
     */
    private void initAuthSystems() {
        String appId = getView().getFormShowParameter().getAppId();
        List<Long> authModelIdList = ModelHelper.getAuthModelId(appId);
        getPageCache().put(AUTH_BODY_SYSTEM_IDS,
                SerializationUtils.toJsonString(authModelIdList));
        // 如果当前登录用户已被分配默认体系且界面未选择体系则将默认体系赋给当前体系
        Long systemId = DefaultModelHelper.getDefaultSystemIfExist(authModelIdList, appId);
        if (EmptyUtil.isNoEmpty(systemId) && EmptyUtil.isEmpty(currModelId)) {
            currModelId = systemId;
            getPageCache().put(CURRENT_MODEL_ID_KEY, currModelId.toString());
        }
    }

    // 点击过滤后更新当前体系并重新初始化过滤字段
    public void filterSearchClickEvent(SearchClickEvent evt) {

        // 获取当前过滤行的数据
        Map<String, List<Map<String, List<Object>>>> filterValue = evt.getFilterValues();
        // 取出自定义过滤数据
        List<Map<String, List<Object>>> customFilterList = filterValue
                .getOrDefault("customfilter", Collections.emptyList());

        String systemProp = getBodySystemProp();
        boolean systemIsChanged = false;
        String systemCache = getPageCache().get(CURRENT_MODEL_ID_KEY);
        for (Map<String, List<Object>> map : customFilterList) {

            String fieldName = map.get("FieldName").size() > 0 ? map.get("FieldName").get(0).toString() : "";
            String value = map.get("Value").size() > 0 ? map.get("Value").get(0).toString() : "";
            if (systemProp != null && fieldName.startsWith(systemProp) && EmptyUtil.isNoEmpty(value)) {
                if(!Objects.equals(value, systemCache)) {
                    systemIsChanged = true;
                }
                currModelId = value;
                getPageCache().put(CURRENT_MODEL_ID_KEY, currModelId.toString());
                // Also records the chosen system through DefaultModelHelper.save under the current
                // app id.
                DefaultModelHelper.save(Long.valueOf(value),
                        getView().getFormShowParameter().getAppId());
            }
        }

        // 切换体系时 移除维度过滤数据
        if (systemIsChanged) {
            // Changes the event's own list, so the search runs without dimension conditions that
            // belong to the old system. Currency conditions are kept.
            customFilterList.removeIf(t-> t.get("FieldName").size() > 0
                    && t.get("FieldName").get(0).toString().startsWith(getDimensionProp()));
        }

        // 重新初始化过滤列
        initFilterItem(initArgs);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {

        super.filterContainerBeforeF7Select(args);

        String systemProp = getBodySystemProp();
        String currencyProp = getCurrencyProp();
        String dimensionProp = getDimensionProp();

        // Always re-read from the page cache, so currModelId is a String here. If it is missing or
        // empty it becomes "-1", which gives Long.valueOf a number to parse and limits lookups to
        // id -1 instead of leaving them unrestricted.
        currModelId = getPageCache().get(CURRENT_MODEL_ID_KEY);
        if (currModelId == null || StringUtils.isEmpty(currModelId.toString())) {
            currModelId = "-1";
        }
        String fieldName = args.getFieldName();

        // 体系过滤 显示体系管理中有权限的体系
        if(systemProp != null && fieldName.startsWith(systemProp)) {
            // Limits the system F7 to the authorized ids cached by initAuthSystems. If they were
            // never cached the list is empty.
            args.getQfilters().addAll(Collections.singleton(
                    new QFilter("id", "in", getAuthBodySystemIds())));
        }

        if(fieldName.startsWith(dimensionProp)) {
            List<QFilter> qFilterList = new ArrayList<>(2);
            qFilterList.add(new QFilter("enable", "=", "1"));
            qFilterList.add(new QFilter(String.join(".", "bodysystem", "id"),
                    "=", currModelId instanceof String ? Long.valueOf((String) currModelId) : currModelId));
            args.getQfilters().addAll(qFilterList);
        }

        // 成员过滤
        if(fieldName.startsWith(currencyProp)) {
            List<QFilter> qFilterList =  new ArrayList<>(2);
            qFilterList.add(new QFilter("enable", "=", "1"));
            qFilterList.add(new QFilter("bodysystem", "=", Long.valueOf(currModelId.toString())));
            qFilterList.add(new QFilter("dimtype","=", DimsionEnums.CURRENCY.getNumber()));
            args.getQfilters().addAll(qFilterList);
        }
    }

    /**
     * Returns only authorized systems, ordered by number, with the id as value and the name as
     * caption.
     */
    protected List<ComboItem> initModelItemsList(){

        String selectFields = String.join(",", "id","name");

        // 过滤-体系管理中设置了权限的体系
        DynamicObjectCollection objColl = QueryServiceHelper.query("fpm_bodysysmanage", selectFields, new QFilter("id", "in", getAuthBodySystemIds()).toArray(),
                "number");

        return createComboItems(objColl);
    }

    /**
     * Rows pass through the filterDimItemsList hook and are then sorted by ascending id. For the
     * CFF app the caption comes from cffname; every other app uses name. The value is always the
     * id as a string.
     */
    private List<ComboItem> initDimItemsList(QFilter[] qFilterArr){

        String selectFields = String.join(",", "id","name","cffname","basedata");

        DynamicObjectCollection objColl = QueryServiceHelper.query("fpm_dimension", selectFields, qFilterArr);

        List<DynamicObject> finalDataList = filterDimItemsList(objColl);
        finalDataList = finalDataList.stream().sorted(Comparator.comparing(i -> i.getLong("id"))).collect(Collectors.toList());
        String appId = getView().getFormShowParameter().getAppId();
        AppTypeEnum appTypeEnum = AppTypeEnum.getByCode(appId);
        // 处理返回集合
        List<ComboItem> items = new ArrayList<>(finalDataList.size());
        for(DynamicObject obj : finalDataList) {
            ComboItem item = new ComboItem();
            // 资金计划应用使用cffname作为显示名称
            if (appTypeEnum == AppTypeEnum.CFF) {
                item.setCaption(new LocaleString(obj.getString("cffname")));
            } else {
                item.setCaption(new LocaleString(obj.getString("name")));
            }
            item.setValue(obj.getString("id"));
            items.add(item);
        }
        return items;
    }
    
    protected List<ComboItem> initMemberItemsList(QFilter[] qFilterArr){
        String selectFields = String.join(",", "id","name");
        // 过滤-体系管理中设置了权限的成员
        DynamicObjectCollection objColl = QueryServiceHelper.query("fpm_member", selectFields, qFilterArr);
        return createComboItems(objColl);
    }

    /**
     * Makes one item per row, with the name as caption and the id string as value. An empty
     * collection gives an empty list.
     */
    protected List<ComboItem> createComboItems(List<DynamicObject> objColl) {

        List<ComboItem> items = new ArrayList<>(objColl.size());
        for(DynamicObject obj : objColl) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(obj.getString("name")));
            item.setValue(obj.getString("id"));
            items.add(item);
        }
        return items;
    }

    /** 过滤维度数据，默认不过滤，子类可重写 */
    protected List<DynamicObject> filterDimItemsList(List<DynamicObject> dbDataList) {
        return dbDataList;
    }

    //获取过滤方案
    protected String getFilterMode() {
        // Takes the filter mode from ListCache, or -1 when there is none, and returns it as a
        // string such as "-1" for the cache comparison in filterContainerInit.
        ListCache listCache = new ListCache(this.getPageCache());
        Integer filterMode = listCache.getFilterMode().orElse(-1);
        return String.valueOf(filterMode);
    }

    // 获取有权限的体系id
    protected List<Long> getAuthBodySystemIds() {
        String systemIds = getPageCache().get(AUTH_BODY_SYSTEM_IDS);
        // A missing or empty cache entry gives a new empty list.
        return EmptyUtil.isNoEmpty(systemIds) ? (List<Long>) SerializationUtils.fromJsonString(systemIds, List.class) : new ArrayList<>(10);
    }
}
