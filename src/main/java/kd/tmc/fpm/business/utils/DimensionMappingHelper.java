/*
 * Reads the mapping rows of one system and one entity from fpm_detailfieldmapping into a map from
 * detail dimension type code to field name. A null system id returns an empty map without
 * querying.
 */
package kd.tmc.fpm.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 维度映射工具：体系的明细维度与业务实体字段的对照（fpm_detailfieldmapping）
 */
public class DimensionMappingHelper {

    /**
     * 体系中明细维度类型编码 -> 给定实体中承载该维度值的额外字段名；没有对照时为空映射
     */
    public static Map<String, String> getDetailExtraFieldsMapping(Long systemId, String entityName) {
        Map<String, String> mapping = new HashMap<>(16);
        if (systemId == null) {
            return mapping;
        }
        QFilter filter = new QFilter("bodysystem", "=", systemId).and("entityname", "=", entityName);
        for (DynamicObject row : QueryServiceHelper.query("fpm_detailfieldmapping", "detaildimtype,fieldname",
                filter.toArray())) {
            // If two rows share a dimension type, the row read later overwrites the earlier one in
            // the map.
            mapping.put(row.getString("detaildimtype"), row.getString("fieldname"));
        }
        return mapping;
    }
}
