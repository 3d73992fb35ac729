/*
 * Exports systems with their dimensions and members to one JSON file in the file service. execute
 * parses systemIds, calls export, and reports a TaskResult that holds either exportUrl or an error
 * message. export loads each entity's full objects by id and flattens them with toRecord, which
 * recurses into entry rows, writes multi-select references as id lists, and writes plain
 * references as their ids.
 */
package kd.tmc.fpm.business.task;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.FileService;
import kd.bos.url.UrlService;
import kd.tmc.fpm.business.task.result.TaskResult;

/**
 * 体系导出任务：把体系（fpm_bodysysmanage）及其维度（fpm_dimension）、成员（fpm_member）写成一个JSON文件
 * （{实体: [记录]}，引用写作其id，分录写作行的列表，多选引用写作id的列表）放入文件服务，
 * 任务结果的exportUrl为其下载地址。
 */
public class SystemExportTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        TaskResult taskResult = new TaskResult();
        try {
            // The parameter must be a List. Each element is converted through its text, so numbers
            // and numeric strings both work. A missing key or a wrong type throws a
            // RuntimeException, which is reported below as a failure.
            List<Long> systemIds = ((List<?>) params.get("systemIds")).stream()
                    .map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
            taskResult.getResultInfo().put("exportUrl", export(systemIds));
            taskResult.setSuccess(true);
        } catch (RuntimeException e) {
            taskResult.setSuccess(false);
            taskResult.setErrorMessage(e.getMessage());
        }
        // fastjson turns the TaskResult into a JSONObject, so the feedback carries success,
        // errorMessage and resultInfo as JSON fields.
        feedbackCustomdata((JSONObject) JSON.toJSON(taskResult));
    }

    private String export(List<Long> systemIds) {
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>(4);
        data.put("fpm_bodysysmanage", toRecords("fpm_bodysysmanage", new QFilter("id", "in", systemIds)));
        // Fails only when none of the ids exists. If some exist, the export continues with the
        // systems found.
        if (data.get("fpm_bodysysmanage").isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("体系不存在或已删除。", "SystemExportTask_1", "tmc-fpm-business"));
        }
        data.put("fpm_dimension", toRecords("fpm_dimension", new QFilter("bodysystem", "in", systemIds)));
        data.put("fpm_member", toRecords("fpm_member", new QFilter("bodysystem", "in", systemIds)));
        // The folder is named after the first id only, so a multi-system export lands under the
        // first system's folder. The file name has a timestamp to the second.
        String path = "/fpm/fpm_bodysysmanage/" + systemIds.get(0) + "/bodysystem_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".json";
        // Dates are written in the yyyy-MM-dd HH:mm:ss pattern, and the text is stored as UTF-8
        // bytes.
        FileService.put(path, JSON.toJSONStringWithDateFormat(data, "yyyy-MM-dd HH:mm:ss").getBytes(StandardCharsets.UTF_8));
        // The path is URL-encoded as a single query parameter, so its slashes reach the download
        // endpoint intact.
        return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }

    private List<Map<String, Object>> toRecords(String entity, QFilter filter) {
        // Primary keys come first, ordered by id, and the full objects are then loaded, so entry
        // rows and references are present for toRecord.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(entity, filter.toArray(), "id", -1);
        List<Map<String, Object>> records = new ArrayList<>(ids.size());
        for (DynamicObject obj : BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(entity))) {
            records.add(toRecord(obj));
        }
        return records;
    }

    /**
     * 对象（或分录行）的全部值
     */
    private Map<String, Object> toRecord(DynamicObject obj) {
        Map<String, Object> record = new LinkedHashMap<>(16);
        for (String name : obj.getValues().keySet()) {
            DynamicProperty property = obj.getDataEntityType().getProperty(name);
            // Multi-select fields are checked before the general collection case, so they are
            // written as lists of fbasedataid_id values, never as full rows.
            if (property != null && "mulbasedata".equals(property.getKind())) {
                record.put(name, obj.getDynamicObjectCollection(name).stream()
                        .map(row -> row.get("fbasedataid_id")).collect(Collectors.toList()));
            } else if (property != null && property.isCollection()) {
                record.put(name, obj.getDynamicObjectCollection(name).stream().map(this::toRecord).collect(Collectors.toList()));
            } else {
                // A reference is written as its id from the companion "_id" value. Any other value
                // is written as it is, and dates are formatted later by the JSON writer.
                record.put(name, property != null && property.isReference() ? obj.get(name + "_id") : obj.get(name));
            }
        }
        return record;
    }
}
