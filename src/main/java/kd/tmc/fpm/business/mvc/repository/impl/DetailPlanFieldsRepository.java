/*
 * Loads the detail dimensions of several systems with one query and groups them by system. Each
 * row is converted with DimensionPOConverter.
 */
package kd.tmc.fpm.business.mvc.repository.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.mvc.converter.DimensionPOConverter;

/**
 * 明细计划字段仓库：体系的明细维度（fpm_detaildim）
 */
public class DetailPlanFieldsRepository {

    /**
     * 按体系查询明细维度，每个给定体系都有一项（没有明细维度时为空列表）
     */
    public Map<Long, List<Dimension>> queryDetailDimensionMapBySystemId(Set<Long> systemIds) {
        Map<Long, List<Dimension>> result = new HashMap<>(systemIds.size());
        // Every requested id gets a list up front, so a system with no rows still maps to an empty
        // list, and the add below needs no null check.
        systemIds.forEach(systemId -> result.put(systemId, new ArrayList<>(10)));
        for (DynamicObject row : QueryServiceHelper.query("fpm_detaildim",
                "bodysystem,detaildimtype,membertype,basedatatype",
                new QFilter("bodysystem", "in", systemIds).toArray())) {
            // The filter only returns rows whose bodysystem is in systemIds, so this get always
            // finds one of the pre-seeded lists.
            result.get(row.getLong("bodysystem")).add(DimensionPOConverter.convertToDetailDimension(row));
        }
        return result;
    }
}
