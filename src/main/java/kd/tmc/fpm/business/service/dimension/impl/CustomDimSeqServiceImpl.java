/*
 * Numbers a system's custom dimensions 1, 2, 3, and so on, in order of their dimension number.
 */
package kd.tmc.fpm.business.service.dimension.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.service.dimension.ICustomDimSeqService;

/**
 * 从维度（fpm_dimension）读出体系的自定义维度，按编码排序后依次编号。
 */
public class CustomDimSeqServiceImpl implements ICustomDimSeqService {

    @Override
    public Map<Long, Integer> loadCustomDimSeqMap(Long systemId) {
        // Keeps only this system's rows whose basedata equals the number of DimensionType.CUSTOM.
        QFilter filter = new QFilter("bodysystem", "=", systemId)
                .and("basedata", "=", DimensionType.CUSTOM.getNumber());
        Map<Long, Integer> seqMap = new LinkedHashMap<>(4);
        for (DynamicObject dim : QueryServiceHelper.query("fpm_dimension", "id", filter.toArray(), "number")) {
            // The map size is read before the put, so the numbers run without gaps. Rows come back
            // sorted by number, so D3, D1, D2 become D1→1, D2→2, D3→3. No rows give an empty map.
            seqMap.put(dim.getLong("id"), seqMap.size() + 1);
        }
        return seqMap;
    }
}
