/*
 * 平台的替身（stand-in）：删除服务，删掉满足条件的行，返回删掉的条数。
 */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.DataStore;
import kd.bos.stub.Query;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int n = 0;
        for (Map<String, Object> row : new Query(entityName, filters).rows(null, -1)) {
            if (DataStore.remove(entityName, row.get("id"))) {
                n++;
            }
        }
        return n;
    }
}
