/*
 * Copies one system and every record belonging to it into a new system inside one transaction.
 * backup loads the system and all records of the five BELONGINGS entities and gives each record a
 * new global id before any copy is made. It then copies entity by entity, redirecting references
 * through a map of entity to old id (as text) to new id, and saves each entity's copies in turn,
 * starting with the system. execute wraps this work, rolls back on any runtime failure, and
 * reports the outcome as task custom data.
 */
package kd.tmc.fpm.business.task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fpm.common.utils.GlobalIdUtil;

/**
 * 体系备份任务：把一个体系（fpm_bodysysmanage）连同属于它的记录复制为一个新体系。
 * 新体系的编码和名称加上备份时间；复制出的记录中指向被复制记录的引用改指向其副本。
 * 任务数据为 {success, errorMessage}（errorMessage 为失败信息列表）。
 */
public class SystemBackupsTask extends AbstractTask {

    /**
     * This entity name is also the key for the system in sources and idMaps, which lets copied
     * rows' bodysystem references move to the new system.
     */
    private static final String BODY_SYS = "fpm_bodysysmanage";

    /**
     * 属于体系的实体及其指向体系的字段
     */
    private static final String[][] BELONGINGS = {
            {"fpm_dimension", "bodysystem"},
            {"fpm_member", "bodysystem"},
            {"fpm_detaildim", "bodysystem"},
            {"fpm_detailfieldmapping", "bodysystem"},
            {"fpm_userauth", "bodysys"}};

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        // TX.required starts a transaction or joins the current one.
        try (TXHandle tx = TX.required()) {
            try {
                // systemId is converted through its text, so a number or a numeric string both
                // work. Any other value throws NumberFormatException, which also rolls back and is
                // reported.
                backup(Long.valueOf(String.valueOf(params.get("systemId"))));
            } catch (RuntimeException e) {
                // Marking rollback before rethrowing undoes every save already made by backup, so
                // a failure never leaves a partial copy.
                tx.markRollback();
                throw e;
            }
            result.put("success", Boolean.TRUE);
        } catch (RuntimeException e) {
            result.put("success", Boolean.FALSE);
            // String.valueOf turns a null exception message into "null", so the list always has
            // one element.
            result.put("errorMessage", Collections.singletonList(String.valueOf(e.getMessage())));
        }
        feedbackCustomdata(result);
    }

    private void backup(Long systemId) {
        DynamicObject bodySystem = BusinessDataServiceHelper.loadSingle(systemId, BODY_SYS);
        if (bodySystem == null) {
            throw new KDBizException(ResManager.loadKDString("体系不存在或已删除。", "SystemBackupsTask_1", "tmc-fpm-business"));
        }
        // 先取出全部要复制的记录并为每条分配新id，复制时引用按 实体 -> 旧id（文本）-> 新id 改指
        Map<String, List<DynamicObject>> sources = new LinkedHashMap<>(8);
        // The system goes in first, so its copy is saved before any belonging record.
        sources.put(BODY_SYS, Collections.singletonList(bodySystem));
        for (String[] belonging : BELONGINGS) {
            // Ids are fetched ordered by id, and the full objects are then loaded so that entry
            // rows and references come with them.
            List<Object> ids = QueryServiceHelper.queryPrimaryKeys(belonging[0],
                    new QFilter(belonging[1], "=", systemId).toArray(), "id", -1);
            sources.put(belonging[0], Arrays.asList(BusinessDataServiceHelper.load(ids.toArray(),
                    EntityMetadataCache.getDataEntityType(belonging[0]))));
        }
        // All new ids are assigned before any copy exists, because a record may reference one
        // copied later or in the same entity, such as a member pointing to its parent member.
        Map<String, Map<String, Long>> idMaps = new HashMap<>(8);
        sources.forEach((entity, objs) -> {
            Map<String, Long> idMap = new HashMap<>(objs.size());
            // Keys are the text of the primary key, and copyValues looks up references the same
            // way, so the match does not depend on the numeric type the value arrives in.
            objs.forEach(obj -> idMap.put(String.valueOf(obj.getPkValue()), GlobalIdUtil.genGlobalLongId()));
            idMaps.put(entity, idMap);
        });
        // One suffix of the form _yyyyMMddHHmmss, to the second, is added to both the number and
        // the name. Two backups of the same system within one second get the same suffix.
        String suffix = "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (Map.Entry<String, List<DynamicObject>> entry : sources.entrySet()) {
            List<DynamicObject> copies = new ArrayList<>(entry.getValue().size());
            for (DynamicObject source : entry.getValue()) {
                DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(entry.getKey());
                copyValues(source, copy, idMaps);
                // The id is set after copyValues because copyValues skips the id.
                copy.set("id", idMaps.get(entry.getKey()).get(String.valueOf(source.getPkValue())));
                copies.add(copy);
            }
            // Only the system copy is renamed. Belonging records keep their own numbers and names.
            if (BODY_SYS.equals(entry.getKey())) {
                DynamicObject system = copies.get(0);
                system.set("number", system.getString("number") + suffix);
                system.set("name", system.getString("name") + suffix);
            }
            // Saves one entity at a time in sources order, all within the transaction opened in
            // execute.
            SaveServiceHelper.save(copies.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 复制一个对象（或分录行）的全部值，不含其id；分录逐行复制，引用到被复制的记录时改指其副本
     */
    private void copyValues(DynamicObject source, DynamicObject target, Map<String, Map<String, Long>> idMaps) {
        // Walks every property present on the source, including entry collections, which are
        // copied recursively below.
        for (String name : new ArrayList<>(source.getValues().keySet())) {
            DynamicProperty property = source.getDataEntityType().getProperty(name);
            if ("id".equals(name)) {
                continue;
            }
            // Entry rows are added to the target's collection with addNew and filled recursively.
            // The check on id above also skips each row's own id.
            if (property != null && property.isCollection()) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    copyValues(row, rows.addNew(), idMaps);
                }
                continue;
            }
            if (property != null && property.isReference()) {
                // The referenced id is read from the companion "_id" value. If the referenced
                // entity is being copied and the id is in its map, the copy's id is stored: a
                // member whose bodysystem is 100, the source system, gets the new system's id.
                // Otherwise, for example for base data outside the system, the original id is
                // kept.
                Object refId = source.get(name + "_id");
                Long copyId = idMaps.getOrDefault(property.getBaseEntityId(), Collections.emptyMap()).get(String.valueOf(refId));
                target.set(name, copyId != null ? copyId : refId);
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
