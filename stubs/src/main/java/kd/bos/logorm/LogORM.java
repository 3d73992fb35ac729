/*
 * 平台的替身（stand-in）：日志库的 ORM。日志实体（元数据 "store": "log"）存放在替身的另一个库里。
 */
package kd.bos.logorm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.DataStore;
import kd.bos.stub.Query;

public class LogORM {

    public static LogORM create() {
        return new LogORM();
    }

    /**
     * 查询：start 是从 1 数的起始行（<= 1 从第一行起），limit 是最多的行数（<= 0 不限）
     */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, int start, int limit) {
        DynamicObjectCollection rows = new Query(entityName, filters).select(selectFields, null, -1);
        int from = Math.min(Math.max(start - 1, 0), rows.size());
        int to = limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
        return new DynamicObjectCollection(rows.getDynamicObjectType(), null, rows.subList(from, to));
    }

    /** 保存一条日志，返回它的主键 */
    public Object save(DynamicObject log) {
        return DataStore.save(log);
    }
}
