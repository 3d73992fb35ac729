/*
 * Loads a page of execution records through the default list provider, then rewrites the extra
 * detail dimension fields that hold base-data IDs so that they hold the base data's names. Nothing
 * changes when the list has no "bodysys" field. The work runs in three passes. The first indexes
 * rows by ID and gathers each body system's extra field mapping and detail dimensions. The second
 * records, per base-data type, the IDs to load, the records involved and which field of each
 * record holds that type. The third loads the names per type with one query and writes them into
 * the rows, which are the same objects as in the returned collection.
 */
package kd.tmc.fpm.formplugin.planexecute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.MemberType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.mvc.repository.impl.DetailPlanFieldsRepository;
import kd.tmc.fpm.business.utils.DimensionMappingHelper;

/**
 * @Description: 计划执行记录 列表数据提供者，将基础资料ID替换为名称
 */
public class PlanExecuteListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection dynamicObjectCollection = super.getData(start, limit);
        // Any list field whose key starts with "bodysys" counts, for example "bodysys.id" or
        // "bodysys.name". The system ID is needed to find each row's dimensions.
        Optional<ListField> systemQueryFieldOP = this.getListFields()
                .stream()
                .filter(listField -> listField.getListFieldKey().startsWith("bodysys"))
                .findFirst();
        // 没有系统这个字段，则直接跳过
        if (!systemQueryFieldOP.isPresent()) {
            return dynamicObjectCollection;
        }
        // 按ID索引列表数据
        Map<Long, DynamicObject> dynamicObjectMap = dynamicObjectCollection
                .stream()
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), v -> v, (k1, k2) -> k1));

        // When two rows share an ID, the merge function keeps the first one, so only that row is
        // examined and rewritten.
        List<DynamicObject> dynamicObjects = new ArrayList<>(dynamicObjectMap.values());

        // Distinct body system IDs, read through the "bodysys.id" property path. Mappings and
        // dimensions are then fetched once per system rather than once per row.
        Set<Long> systemIdSet = dynamicObjects.stream()
                .map(dynamicObject -> dynamicObject.getLong(String.join(".", "bodysys", "id")))
                .collect(Collectors.toSet());

        // 每个系统的明细额外字段映射
        Map<Long, Map<String, String>> systemDetailExtraFieldsMap = systemIdSet.stream()
                .collect(Collectors.toMap(k -> k, v -> DimensionMappingHelper.getDetailExtraFieldsMapping(v, "fpm_executeplan")));
        // 每个系统的明细维度
        Map<Long, List<Dimension>> systemDetailDimensionMap = new DetailPlanFieldsRepository().queryDetailDimensionMapBySystemId(systemIdSet);
        // 基础资料维度类型名称 与 ID
        Map<String, Set<Long>> baseDataTypeIdMap = new HashMap<>(systemDetailDimensionMap.size() * 10);
        // 基础资料维度类型名称与 执行记录ID
        Map<String, List<Long>> baseDataTypeExecRecordIdMap = new HashMap<>(systemDetailDimensionMap.size() * 10);
        // 执行记录 基础资料维度标识名称 包含的字段名称与基础资料维度类型
        Map<Long, Map<String, String>> execBaseDataFieldMap = new HashMap<>(dynamicObjects.size());

        // Example: a system maps detail dimension type "X" to field "f1", and its dimension of
        // type X is BASE_DATA with base-data type "bd_a". If a row with ID 7 holds 42 in f1, then
        // 42 joins bd_a's ID set, 7 joins bd_a's record list once, and f1→bd_a is stored for
        // record 7.
        for (DynamicObject dynamicObject : dynamicObjects) {
            // 执行记录ID
            Long execRecordId = dynamicObject.getLong("id");
            // 系统ID
            Long fundSystemId = dynamicObject.getLong(String.join(".", "bodysys", "id"));
            // 作为中间对照的执行记录-维度,为了找到基础资料ID与维度的映射
            Map<String, String> executePlanMappingWithoutEntry = systemDetailExtraFieldsMap.get(fundSystemId);
            // 所属系统下的基础维度，获取基础资料和其字段映射，至此便获得了维度与字段名称的映射关系
            List<Dimension> extraBaseDataDimList = systemDetailDimensionMap.get(fundSystemId)
                    .stream()
                    .filter(dimension -> dimension.getDetailDimType() != null)
                    .filter(dimension -> executePlanMappingWithoutEntry.containsKey(dimension.getDetailDimType().getNumber()))
                    .filter(dimension -> dimension.getMemberType() == MemberType.BASE_DATA)
                    .collect(Collectors.toList());
            // 维度名称 --> 字段名称
            for (Dimension dimension : extraBaseDataDimList) {
                // The field name comes from the system's mapping for this dimension's type number.
                // The filter above guarantees that the mapping has this key.
                String fieldName = executePlanMappingWithoutEntry.get(dimension.getDetailDimType().getNumber());
                Object value = dynamicObject.get(fieldName);
                // Empty values are skipped, so a record is only registered for a base-data type
                // when it actually holds an ID for it.
                if (EmptyUtil.isNoEmpty(value)) {
                    String baseDataType = dimension.getBaseDataType();
                    if (baseDataTypeIdMap.containsKey(baseDataType)) {
                        // The stored value is turned into a Long through its text form, which
                        // assumes the field holds a numeric ID.
                        baseDataTypeIdMap.get(baseDataType).add(Long.valueOf(value.toString()));
                    } else {
                        Set<Long> baseDataIdSet = new HashSet<>(10);
                        baseDataIdSet.add(Long.valueOf(value.toString()));
                        baseDataTypeIdMap.put(baseDataType, baseDataIdSet);
                    }
                    if (baseDataTypeExecRecordIdMap.containsKey(baseDataType)) {
                        if (!baseDataTypeExecRecordIdMap.get(baseDataType).contains(execRecordId)) {
                            baseDataTypeExecRecordIdMap.get(baseDataType).add(execRecordId);
                        }
                    } else {
                        List<Long> execRecordIdList = new ArrayList<>(10);
                        execRecordIdList.add(execRecordId);
                        baseDataTypeExecRecordIdMap.put(baseDataType, execRecordIdList);
                    }
                    if (execBaseDataFieldMap.containsKey(execRecordId)) {
                        execBaseDataFieldMap.get(execRecordId).put(fieldName, baseDataType);
                    } else {
                        Map<String, String> baseDataTypeFieldNameMap = new HashMap<>(16);
                        baseDataTypeFieldNameMap.put(fieldName, baseDataType);
                        execBaseDataFieldMap.put(execRecordId, baseDataTypeFieldNameMap);
                    }
                }
            }
        }

        for (Map.Entry<String, Set<Long>> baseDataTypeIdEntry : baseDataTypeIdMap.entrySet()) {
            String baseDataType = baseDataTypeIdEntry.getKey();
            Set<Long> baseDataIdSet = baseDataTypeIdEntry.getValue();
            // The base-data entity's metadata supplies its name property. Only that property and
            // "id" are selected, to keep the load small.
            BasedataEntityType basedataEntityType = (BasedataEntityType) MetadataServiceHelper.getDataEntityType(baseDataType);
            String nameProperty = basedataEntityType.getNameProperty();
            String selectFields = String.join(",", nameProperty, "id");
            // 获取该 基础资料 - ID集合下的基础资料数据
            Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(baseDataType,
                    selectFields, new QFilter[]{new QFilter("id", "in", baseDataIdSet)});
            if (!baseDataTypeExecRecordIdMap.containsKey(baseDataType)) {
                continue;
            }
            List<Long> needHandleExecRecordIdList = baseDataTypeExecRecordIdMap.get(baseDataType);
            // 遍历需要处理的 执行记录
            for (Long execRecordId : needHandleExecRecordIdList) {
                // 即将被赋值的对象
                DynamicObject dynamicObject = dynamicObjectMap.get(execRecordId);
                // 因为可能有多个基础资料维度，所以这里要选择基础资料维度的字段
                Map<String, String> baseDataTypeFieldNameMap = execBaseDataFieldMap.get(execRecordId);
                for (Map.Entry<String, String> fieldEntry : baseDataTypeFieldNameMap.entrySet()) {
                    String fieldName = fieldEntry.getKey();
                    // The field value is re-read from the row. Fields of other types, and null
                    // values, are left as they are.
                    if (!baseDataType.equals(fieldEntry.getValue()) || dynamicObject.get(fieldName) == null) {
                        continue;
                    }
                    Object value = dynamicObject.get(fieldName);
                    // The loaded map is keyed by ID, so the lookup uses a Long. When an ID has no
                    // loaded base data, the raw ID stays in the field.
                    DynamicObject baseDataObj = loadFromCache.get(Long.valueOf(value.toString()));
                    if (baseDataObj == null) {
                        continue;
                    }
                    String name = baseDataObj.getString(nameProperty);
                    // The ID in the field is overwritten with the name text. This works because the
                    // map holds the same row objects as the collection returned below.
                    dynamicObject.set(fieldName, name);
                }
            }
        }
        // The collection is the same one super.getData returned, now with names in place of IDs.
        return dynamicObjectCollection;
    }
}
