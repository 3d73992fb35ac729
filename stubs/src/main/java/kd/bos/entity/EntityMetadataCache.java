/*
 * 平台的替身（stand-in）：实体元数据缓存，读类路径上的 metadata/<实体>.json。
 */
package kd.bos.entity;

import kd.bos.stub.Metadata;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.get(entityName);
    }
}
