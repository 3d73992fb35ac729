/*
 * 平台的替身（stand-in）：元数据服务，读类路径上的 metadata/<实体>.json。
 */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Metadata;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.get(entityName);
    }
}
