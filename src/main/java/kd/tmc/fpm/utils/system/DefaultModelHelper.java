/*
 * Chooses and stores, per current user, a default system id, kept as a record of the
 * fpm_default_system entity keyed by user and, in the appId overloads, also by appid. Lookups take
 * a list of permitted ids, read the user's stored default and return it only if it is in that
 * list, otherwise the first id. save checks whether a record exists, then updates it or inserts a
 * new one, stamping creator, modifier and times. The deprecated overloads never filter on appid.
 */
package kd.tmc.fpm.utils.system;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fpm.common.helper.ModelHelper;

public class DefaultModelHelper {

    /**
     * 获取基础档案的默认方案
     * @return 方案Id
     */
    @Deprecated
    public static Long getBaseDataDefaultSystemId(){
        return getDefaultSystemIfExist(ModelHelper.getAuthModelId());
    }

    /**
     * 获取基础档案的默认方案
     * @param appId
     * @return 方案Id
     */
    public static Long getBaseDataDefaultSystemId(String appId){
        // Candidate ids come from ModelHelper for this appId, so the result is always one of them
        // or null.
        return getDefaultSystemIfExist(ModelHelper.getAuthModelId(appId), appId);
    }

    /**
     * 获取分析报表的默认方案
     * @return 方案Id
     */
    public static Long getAnalysisReportDefaultSystemId(String appId, String entityId){
        // The ids returned by ModelHelper for this app and entity are the only candidates; the
        // stored default wins only if it is among them.
        List<Long> systemIdList = ModelHelper.getSystemAuthScopeWithCheckManager(appId, entityId);
        return getDefaultSystemIfExist(systemIdList, appId);
    }

    @Deprecated
    public static Long getDefaultSystemIfExist(List<Long> systemIds){
        Long result = null;
        // An empty list returns null without touching the database.
        if(systemIds.size()>0){
            Long defaultSystemId = queryDefaultSystemId();
            if(defaultSystemId != null && systemIds.contains(defaultSystemId)){
                result = defaultSystemId;
            }else{
                // Example: ids [5, 7] with stored default 7 gives 7; stored default 9 or none
                // gives 5, the first in list order.
                result = systemIds.get(0);
            }
        }
        return result;
    }

    public static Long getDefaultSystemIfExist(List<Long> systemIds, String appId){
        if (appId == null){
            // With no appId there is no database lookup at all; the first id, or null for an empty
            // list, is returned.
            return systemIds.isEmpty() ? null : systemIds.get(0);
        }
        Long result = null;
        if(systemIds.size()>0){
            // The lookup runs only for a non-empty list and is scoped to both the current user and
            // appId.
            Long defaultSystemId = queryDefaultSystemId(appId);
            if(defaultSystemId != null && systemIds.contains(defaultSystemId)){
                result = defaultSystemId;
            }else{
                result = systemIds.get(0);
            }
        }
        return result;
    }

    @Deprecated
    public static Long queryDefaultSystemId(){
        Long userId = RequestContext.get().getCurrUserId();
        // Filters on user alone, so any of the user's records, whatever its appid, can match.
        QFilter qFilter = new QFilter("user.id", "=", userId);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("fpm_default_system", "defaultsystemid", new QFilter[]{qFilter});
        if (dynamicObject == null){
            return null;
        }else{
            return dynamicObject.getLong("defaultsystemid");
        }
    }

    public static Long queryDefaultSystemId(String appId){
        Long userId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("user.id", "=", userId);
        // and() adds the appid condition to the same filter, so both must match.
        qFilter.and("appid", "=", appId);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("fpm_default_system", "defaultsystemid", new QFilter[]{qFilter});
        if (dynamicObject == null){
            return null;
        }else{
            return dynamicObject.getLong("defaultsystemid");
        }
    }



    public static void save(Long systemId){
        // update is reached only after a record for this user was found by the same user filter.
        if(existDefaultSystemId()){
            update(systemId);
        }else{
            insert(systemId);
        }

    }

    /**
     * Builds a new record from the entity metadata; both timestamps and both user fields start
     * with the current values.
     */
    private static void insert(Long systemId){
        Long userId = RequestContext.get().getCurrUserId();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("fpm_default_system");
        DynamicObject dynamicObject = new DynamicObject(entityType);
        dynamicObject.set("user",userId);
        dynamicObject.set("defaultsystemid",systemId);
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("creator", userId);
        dynamicObject.set("modifier", userId);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    private static void update(Long systemId){
        Long userId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("user.id","=",userId);
        String selectFields = String.join(",",
                "defaultsystemid",
                "id",
                "modifier",
                "modifytime");
        // Only the listed fields are loaded; id is among them so the saved object refers to the
        // loaded record.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("fpm_default_system",selectFields,new QFilter[]{qFilter});
        dynamicObject.set("defaultsystemid",systemId);
        dynamicObject.set("modifier", userId);
        dynamicObject.set("modifytime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    public static boolean existDefaultSystemId(){
        Long userId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("user.id","=",userId);
        return QueryServiceHelper.exists("fpm_default_system",new QFilter[]{qFilter});
    }

    public static void save(Long systemId, String appId){
        if(appId == null){
            // A null appId is stored under "fpm", so later lookups must pass "fpm" to find this
            // record.
            appId = "fpm";
        }
        // Choosing update or insert this way keeps one record per user and appid as long as every
        // write goes through save.
        if(existDefaultSystemId(appId)){
            update(systemId, appId);
        }else{
            insert(systemId, appId);
        }

    }

    private static void insert(Long systemId, String appId){
        Long userId = RequestContext.get().getCurrUserId();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("fpm_default_system");
        DynamicObject dynamicObject = new DynamicObject(entityType);
        dynamicObject.set("user",userId);
        // appid is written here so the appId-filtered exists, query and update calls can match
        // this record.
        dynamicObject.set("appid",appId);
        dynamicObject.set("defaultsystemid",systemId);
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("creator", userId);
        dynamicObject.set("modifier", userId);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    private static void update(Long systemId, String appId){
        Long userId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("user.id","=",userId);
        // This filter equals the one in existDefaultSystemId(appId), so the record loaded is the
        // one whose existence chose this branch.
        qFilter.and("appid", "=", appId);
        String selectFields = String.join(",",
                "defaultsystemid",
                "id",
                "modifier",
                "modifytime");
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("fpm_default_system",selectFields,new QFilter[]{qFilter});
        dynamicObject.set("defaultsystemid",systemId);
        dynamicObject.set("modifier", userId);
        dynamicObject.set("modifytime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Used by save(Long, String) to decide between update and insert.
     */
    public static boolean existDefaultSystemId(String appId){
        Long userId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("user.id","=",userId);
        qFilter.and("appid", "=", appId);
        return QueryServiceHelper.exists("fpm_default_system",new QFilter[]{qFilter});
    }
}
