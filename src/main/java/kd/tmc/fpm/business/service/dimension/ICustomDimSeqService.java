package kd.tmc.fpm.business.service.dimension;

import java.util.Map;

/**
 * 自定义维度的序号服务。
 */
public interface ICustomDimSeqService {

    /**
     * 体系下自定义维度的序号：维度 id 到序号（从 1 起，按维度编码排序）。
     */
    Map<Long, Integer> loadCustomDimSeqMap(Long systemId);
}
