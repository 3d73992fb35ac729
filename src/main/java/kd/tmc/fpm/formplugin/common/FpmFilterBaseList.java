/*
 * Abstract base for list plugins whose filter panel is narrowed to the current user's authorized
 * body systems, report orgs and currencies. filterContainerInit calls initFilterItem once per
 * filter mode. initFilterItem loads the authorization scope into the page cache as JSON, picks the
 * current system id and fills the combo items for the system, org and currency columns.
 * filterContainerBeforeF7Select adds matching QFilters to F7 lookups. filterContainerSearchClick
 * records a newly chosen system, drops stale org conditions and rebuilds the items. The page cache
 * keys and the currModelId field are the shared state; subclasses supply the entity name and the
 * field property names, and a null property turns off handling for that field.
 */
package kd.tmc.fpm.formplugin.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IPageCache;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.mvc.converter.DimensionPOConverter;
import kd.tmc.fpm.common.bean.UserAuthModel;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.helper.ModelHelper;
import kd.tmc.fpm.utils.system.DefaultModelHelper;

/**
 * @description: 需要根据业务体系过滤数据的列表基类，设置公共属性及方法
 */
public abstract class FpmFilterBaseList extends AbstractTmcListPlugin{

    // 用户授权的业务体系id的缓存key
    protected static final String AUTH_BODY_SYSTEM_IDS = "authBodySystemIds";
    // 当前系统下成员组织授权id的缓存key
    protected static final String AUTH_MEMBER_ORG_IDS = "authMemberOrgIds";
    // 当前业务体系id
    protected static final String CURR_MODEL_ID = "currModelId";

    /**
     * Cache key for the string "true" or "false" saying whether the user holds permission on every
     * org; hasAllOrgPerm treats a missing value as false.
     */
    protected static final String HAS_ALL_ORGPERM = "hasAllOrgPerm";

    /**
     * Kept so that filterContainerSearchClick can rerun initFilterItem; it stays null until
     * filterContainerInit has been called.
     */
    protected FilterContainerInitArgs initArgs;

    /**
     * Holds either a String (from the page cache or a filter value) or a Long (from
     * DefaultModelHelper). Readers therefore go through toString and Long.valueOf, and null or
     * empty means no system is chosen.
     */
    private Object currModelId = null;

    /**
     * @description 当前单据的业务体系实体
     * @return 实体
     */
    protected abstract String getAuthEntityName();

    /**
     * 实体中业务体系字段
     * @return 业务体系字段名
     */
    protected String getBodySystemProp() {return null;}

    /**
     * 实体中组织字段
     * @return 组织字段名
     */
    protected String getReportOrgProp() {return null;}

    /**
     * 实体中币别字段
     * @return 币别字段名
     */
    protected String getCurrencyProp() {return null;}

    /**
     * 是否为业务体系管理员
     * @return 是否为业务体系管理员
     */
    protected boolean authSystemManager() {return false;}


    /**
     * Returns the field unchanged, so callers may receive a String, a Long or null.
     */
    protected Object getCurrModelId() {
        return this.currModelId;
    }


    public void filterContainerInit(FilterContainerInitArgs args){
        this.initArgs = args;
        // 过滤模式变化时重新初始化过滤项
        String filterMode = this.getFilterMode();
        // The "init" flag makes item initialisation happen once per page and filter mode.
        // Switching from mode "0" to "1" removes the flag, so the items are rebuilt for the new
        // mode.
        if (!Objects.equals(this.getPageCache().get("filterMode"), filterMode)) {
            this.getPageCache().remove("init");
        }
        this.getPageCache().put("filterMode", filterMode);

        if (this.getPageCache().get("init") == null) {
            this.getPageCache().put("init", "true");
            this.initFilterItem(args);
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        IPageCache pageCache = this.getPageCache();
        // Re-reads the system id from the page cache so that lookups use the value last stored by
        // initialisation or a search click; a missing cache entry sets the field to null.
        currModelId = pageCache.get(CURR_MODEL_ID);
        String systemProp = getBodySystemProp();
        String reportOrgProp = getReportOrgProp();
        String currencyProp = getCurrencyProp();
        // Field names are matched by prefix, so any filter field whose name begins with the
        // configured property is handled as that field.
        if (systemProp != null && fieldName.startsWith(systemProp)){
            // The system F7 is limited to authorized system ids; with nothing cached, this is an
            // empty list.
            args.getQfilters().add(new QFilter("id", "in", this.getAuthBodySystemIds()));
        } else if (reportOrgProp != null && fieldName.startsWith(reportOrgProp)) {
            List<QFilter> qFilterList = new ArrayList<>(2);
            // When no system is current, only the bodysystem = -1 condition is applied, instead of
            // the member conditions.
            if (EmptyUtil.isEmpty(currModelId)) {
                qFilterList.add(new QFilter("bodysystem", "=", -1));
            } else {
                qFilterList.add(new QFilter("id", "in", this.getAuthMemberOrgIds()));
                qFilterList.add(new QFilter("enable", "=", "1"));
                // Long.valueOf(toString()) accepts the field whether it holds a String or a Long.
                qFilterList.add(new QFilter("bodysystem", "=", Long.valueOf(currModelId.toString())));
                qFilterList.add(new QFilter("dimtype", "=", DimsionEnums.ORG.getNumber()));
            }
            // F7带出清除原条件
            args.getQfilters().clear();
            args.getQfilters().addAll(qFilterList);
        } else if (currencyProp != null && fieldName.startsWith(currencyProp)) {
            List<QFilter> qFilterList = new ArrayList<>(10);
            if (EmptyUtil.isEmpty(currModelId)) {
                qFilterList.add(new QFilter("bodysystem", "=", -1));
            } else {
                qFilterList.add(new QFilter("enable", "=", "1"));
                qFilterList.add(new QFilter("bodysystem", "=", Long.valueOf(currModelId.toString())));
                qFilterList.add(new QFilter("dimtype", "=", DimsionEnums.CURRENCY.getNumber()));
            }
            args.getQfilters().addAll(qFilterList);
        }
    }

    public void filterContainerSearchClick(final FilterContainerSearchClickArgs args) {
        Map<String, List<Map<String, List<Object>>>> filterValue = args.getFilterValues();
        List<Map<String, List<Object>>> customFilterList = filterValue.get("customfilter");
        if (customFilterList != null) {
            // Runs before the rebuild below, so a system chosen in this search is already in
            // currModelId when the items are filled.
            this.customSearchClickFilter(customFilterList);
        }
        this.initFilterItem(this.initArgs);
    }

    protected List<Long> getAuthMemberOrgIds() {
        String orgIds = this.getPageCache().get(AUTH_MEMBER_ORG_IDS);
        // The cached JSON list is parsed on every call; a missing entry yields a new empty list.
        return (List<Long>) (EmptyUtil.isNoEmpty(orgIds) ? SerializationUtils.fromJsonString(orgIds, List.class) : new ArrayList<>(10));
    }

    protected List<Long> getAuthBodySystemIds() {
        String systemIds = this.getPageCache().get(AUTH_BODY_SYSTEM_IDS);
        return (List<Long>)(EmptyUtil.isNoEmpty(systemIds) ? SerializationUtils.fromJsonString(systemIds, List.class) : new ArrayList<>(10));
    }

    protected boolean hasAllOrgPerm() {
        String hasAllOrgMem = this.getPageCache().get(HAS_ALL_ORGPERM);
        // Any cached text other than "true" (case ignored) yields false.
        return EmptyUtil.isNoEmpty(hasAllOrgMem) ? Boolean.valueOf(hasAllOrgMem) : Boolean.FALSE;
    }

    /**
     * 切换业务体系时，清空上次设置的组织过滤条件
     *
     * @param customFilterList 常用过滤条件
     */
    protected void customSearchClickFilter(List<Map<String, List<Object>>> customFilterList) {
        // Each condition contributes only the first entry of its FieldName and Value lists. A list
        // without a system property never changes the system, and one without an org property has
        // no org conditions to drop.
        String systemProp = this.getBodySystemProp();
        String reportOrgProp = this.getReportOrgProp();
        boolean systemIsChanged = false;
        String systemCache = this.getPageCache().get(CURR_MODEL_ID);
        for (Map<String, List<Object>> map : customFilterList) {
            String fieldName = map.get("FieldName").size() > 0 ? map.get("FieldName").get(0).toString() : "";
            String value = map.get("Value").size() > 0 ? map.get("Value").get(0).toString() : "";
            if (systemProp != null && fieldName.startsWith(systemProp) && EmptyUtil.isNoEmpty(value)) {
                // A change is any value that differs from the cached system: for example, cached
                // "100" and a new choice of "200" set the flag, while choosing "100" again does
                // not.
                if (!Objects.equals(value, systemCache)){
                    systemIsChanged = true;
                }
                currModelId = value;
                this.getPageCache().put(CURR_MODEL_ID, currModelId.toString());
                // 存储用户选择的业务体系
                DefaultModelHelper.save(Long.valueOf(value), getView().getFormShowParameter().getAppId());
            }
        }

        if (systemIsChanged && reportOrgProp != null) {
            // Removes, in place from the submitted list, every condition on the org field, so an
            // org picked under the previous system is not applied to the new one.
            customFilterList.removeIf(t -> t.get("FieldName").size() > 0
                    && t.get("FieldName").get(0).toString().startsWith(reportOrgProp));
        }

    }

    /**
     * 初始化过滤条件,业务体系、组织和币别
     * @param args FilterContainerInitArgs
     */
    protected void initFilterItem(FilterContainerInitArgs args) {
        String systemProp = getBodySystemProp();
        String reportOrgProp = getReportOrgProp();
        String currencyProp = getCurrencyProp();

        List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        FilterColumn systemColumn = filterColumns.stream()
                .filter(f -> systemProp != null && f.getFieldName().startsWith(systemProp))
                .findFirst().orElse(null);
        // The authorization scope is loaded only when a system column exists and no system is
        // current yet, so later rebuilds reuse the cached ids.
        if (systemColumn != null && EmptyUtil.isEmpty(currModelId)) {
            // 初始化授权的系统和组织成员, 优先设置默认主体系
            if (authSystemManager()) {
                this.initAuthSystems();
            } else {
                this.initAuthSystemAndOrgMembers();
            }
        }

        for (FilterColumn filterColumn : filterColumns) {
            // Every common filter column is cast to CommonFilterColumn.
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if (systemProp != null && fieldName.startsWith(systemProp)) {
                this.initBodySystemFilter(commonFilterColumn);
            } else if (reportOrgProp != null && fieldName.startsWith(reportOrgProp)) {
                this.initReportOrgFilter(commonFilterColumn);
            } else if (currencyProp != null && fieldName.startsWith(currencyProp)) {
                this.initCurrencyFilter(commonFilterColumn);
            }
        }
    }

    /**
     * 获取当前用户角色下的业务体系和组织信息
     */
    private void initAuthSystemAndOrgMembers() {
        // 当前用户角色针对业务体系的报表组织权限
        UserAuthModel authModel = ModelHelper
                .getAuthScopeModel(this.getView().getFormShowParameter().getAppId(), this.getAuthEntityName());
        IPageCache pageCache = this.getPageCache();
        List<Long> systemIds = authModel.getSystemIds();
        List<Long> reportOrgIds = authModel.getOrgIds();
        // All three cache entries are written before a default is chosen. An empty system list
        // leaves currModelId unset, so the org and currency combos then get empty item lists.
        pageCache.put(HAS_ALL_ORGPERM, String.valueOf(authModel.isHasAllOrgPerm()));
        pageCache.put(AUTH_BODY_SYSTEM_IDS, SerializationUtils.toJsonString(systemIds));
        pageCache.put(AUTH_MEMBER_ORG_IDS, SerializationUtils.toJsonString(reportOrgIds));
        if (!systemIds.isEmpty()) {
            String appId = this.getView().getFormShowParameter().getAppId();
            currModelId = DefaultModelHelper.getDefaultSystemIfExist(systemIds, appId);
            pageCache.put(CURR_MODEL_ID, currModelId.toString());
        }
    }

    /**
     * 获取业务体系管理员管理的业务体系
     */
    private void initAuthSystems(){
        UserAuthModel authModel = ModelHelper
                .getAuthScopeModelWithCheckManager(this.getView().getFormShowParameter().getAppId(), this.getAuthEntityName());
        // 存放用户授权数据到缓存
        IPageCache pageCache = this.getPageCache();
        List<Long> systemIds = authModel.getSystemIds();
        List<Long> reportOrgIds = authModel.getOrgIds();
        pageCache.put(HAS_ALL_ORGPERM, String.valueOf(authModel.isHasAllOrgPerm()));
        pageCache.put(AUTH_BODY_SYSTEM_IDS, SerializationUtils.toJsonString(systemIds));
        pageCache.put(AUTH_MEMBER_ORG_IDS, SerializationUtils.toJsonString(reportOrgIds));
        // 未选择主体系时，才设置默认值
        String appId = this.getView().getFormShowParameter().getAppId();
        // Unlike the non-manager path, the default is looked up even for an empty system list. It
        // is applied only when a value comes back and no system is current yet.
        Long systemId = DefaultModelHelper.getDefaultSystemIfExist(systemIds, appId);
        if (EmptyUtil.isNoEmpty(systemId) && EmptyUtil.isEmpty(currModelId)) {
            currModelId = systemId;
            this.getPageCache().put(CURR_MODEL_ID, currModelId.toString());
        }
    }

    /**
     * 作为F7使用时，不初始化过滤项
     * @param commonFilterColumn 业务体系过滤选项
     */
    protected void initBodySystemFilter(CommonFilterColumn commonFilterColumn) {
        // When the list is opened with viewtype "f7", the column is left as it is.
        if (Objects.equals(this.getView().getFormShowParameter().getCustomParam("viewtype"), "f7")) {
            return;
        }
        // 设置默认业务体系，下拉项为授权的业务体系
        commonFilterColumn.setDefaultValue(currModelId != null ? currModelId.toString() : "");
        // The combo lists only the authorized systems, each with its name as caption and its id as
        // value.
        Map<Object, DynamicObject> map = TmcDataServiceHelper.loadFromCache("fpm_bodysysmanage",
                "id,name,number", (new QFilter("id", "in", this.getAuthBodySystemIds())).toArray());
        commonFilterColumn.setComboItems(this.createComboItems(map.values()));
    }

    protected void initReportOrgFilter(CommonFilterColumn commonFilterColumn) {
        if (Objects.equals(this.getView().getFormShowParameter().getCustomParam("viewtype"), "f7")) {
            return;
        }
        commonFilterColumn.setDefaultValue("");
        if (currModelId == null) {
            commonFilterColumn.setComboItems(new ArrayList<>(0));
        } else {
            // Org members are dimension members of type ORG within the current system. They are
            // narrowed to the authorized org ids unless the user has permission on all orgs.
            QFilter qFilter = new QFilter("bodysystem", "=", Long.valueOf(this.currModelId.toString()));
            qFilter.and("dimtype", "=", DimsionEnums.ORG.getNumber());
            if (!this.hasAllOrgPerm()) {
                qFilter.and(new QFilter("id", "in", this.getAuthMemberOrgIds()));
            }

            Map<Object, DynamicObject> map = TmcDataServiceHelper.loadFromCache("fpm_member",
                    "id,name", qFilter.toArray());
            commonFilterColumn.setComboItems(this.createComboItems(map.values()));
        }
    }

    protected void initCurrencyFilter(CommonFilterColumn commonFilterColumn) {
        if (Objects.equals(this.getView().getFormShowParameter().getCustomParam("viewtype"), "f7")) {
            return;
        }
        commonFilterColumn.setDefaultValue("");
        if (currModelId == null) {
            commonFilterColumn.setComboItems(new ArrayList<>(0));
        } else {
            // Currency members must be enabled and belong to the current system; no authorization
            // list is applied to them.
            QFilter qFilter =
                    (new QFilter("enable", "=", "1"))
                            .and("dimtype", "=", DimsionEnums.CURRENCY.getNumber())
                            .and("bodysystem", "=", Long.valueOf(this.currModelId.toString()));
            Map<Object, DynamicObject> map = TmcDataServiceHelper.loadFromCache("fpm_member",
                    "id,name", qFilter.toArray());
            commonFilterColumn.setComboItems(this.createComboItems(map.values()));
        }
    }

    /**
     * Each record becomes one item, with its "name" as caption and its "id" as value, in the order
     * the collection gives them.
     */
    protected List<ComboItem> createComboItems(Collection<DynamicObject> objColl) {
        List<ComboItem> items = new ArrayList<>(10);
        for (DynamicObject obj : objColl) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(obj.getString("name")));
            item.setValue(obj.getString("id"));
            items.add(item);
        }
        return items;
    }

    protected String getFilterMode() {
        // The page's filter mode as text, defaulting to "0" when none is set.
        return String.valueOf(new ListCache(this.getPageCache()).getFilterMode().orElse(0));
    }

    /**
     * Expands the given org ids of one system into their dimension members plus all descendants,
     * each member appearing once. For example, with ids [A, B] where B is a child of A and C is
     * another child, A adds itself and C, and skips B. B is then added by its own iteration, and
     * its children already present are skipped by the set.
     */
    protected List<DimMember> loadOrgWithAllChild(List<Long> authMemberOrgIds, Long systemId) {
        List<DimMember> result = new ArrayList<>(authMemberOrgIds.size());
        Set<Long> allOrgId = new HashSet<>(authMemberOrgIds.size());
        QFilter qFilter = new QFilter("bodysystem", "=", systemId);
        qFilter.and("number", "=", DimsionEnums.ORG.getNumber());
        List<Object> dimensionIds = QueryServiceHelper.queryPrimaryKeys("fpm_dimension", qFilter.toArray(), null, -1);
        // A system without an ORG dimension yields an empty result; otherwise only the first
        // matching dimension is used.
        if (dimensionIds.size() == 0) {
            return result;
        }
        Dimension dimension = this.getDimension((Long)dimensionIds.get(0));
        for (Long orgId : authMemberOrgIds) {
            DimMember member = dimension.getDimMemberByDimId(DimMember.class, orgId);
            // Ids not found in the dimension are skipped along with their descendants. A
            // descendant that is itself in the id list is added only by its own iteration.
            if (member == null) {
                continue;
            }
            if (allOrgId.add(orgId)) {
                result.add(member);
            }
            // 查找上级组织的所有子组织
            List<DimMember> allChildMember = member.getAllChildMember();
            allChildMember.forEach(e -> {
                if (!authMemberOrgIds.contains(e.getId())) {
                    if (allOrgId.add(e.getId())) {
                        result.add(e);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Loads the dimension row and maps its "basedata" value to a dimension type, whose metadata
     * entity holds the members. It then loads every member of that dimension and system from that
     * entity and converts the row and members into a Dimension.
     */
    private Dimension getDimension(Long dimensionId) {
        DynamicObject mainDimension = TmcDataServiceHelper.loadSingle(dimensionId, "fpm_dimension");
        String dimensionType = mainDimension.getString("basedata");
        DimsionEnums dimsionEnums = DimsionEnums.getDimsionByNumber(dimensionType);
        QFilter dimFilter = new QFilter("dimension", "=", mainDimension.getPkValue())
                .and("bodysystem", "=", mainDimension.getLong("bodysystem.id"));
        List<Object> memIds =
                QueryServiceHelper.queryPrimaryKeys(dimsionEnums.getMetadata(), dimFilter.toArray(), null, -1);
        DynamicObject[] memberArr = TmcDataServiceHelper.load(memIds.toArray(), EntityMetadataCache.getDataEntityType(dimsionEnums.getMetadata()));
        return DimensionPOConverter.convertToMainDimension(mainDimension, Arrays.asList(memberArr));
    }

}
