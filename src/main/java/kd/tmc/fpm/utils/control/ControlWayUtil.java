/*
 * Checks control-way configurations (fpm_controlwayconfig) for conflicts and finds the configs
 * that would need disabling. checkBeforeEnable and checkBeforeSave both end in checkIfExist. That
 * method uses queryControlWay to find enabled configs of the same body system and reporting orgs,
 * loads them in full and compares their report types with the record's. On an overlap it builds a
 * confirmation message through attemptMsg. getNeedDisablePkIdList reuses the same query. A result
 * tuple holds TRUE with a null message when there is no conflict.
 */
package kd.tmc.fpm.utils.control;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 编制主体控制策略工具类
 */
public class ControlWayUtil {

    /**
     * 编制主体控制策略 启用前校验
     *
     * @param pkId 单据id
     * @return Tuple<Boolean, String>
     */
    public static Tuple<Boolean, String> checkBeforeEnable(Object pkId) {
        // Loads the record by primary key through the cache and takes the first element, so the id
        // must resolve to an existing config.
        DynamicObject[] dynamicObjects = TmcDataServiceHelper.loadFromCache(new Object[]{pkId}, "fpm_controlwayconfig").values().toArray(new DynamicObject[]{});
        DynamicObject dynamicObject = dynamicObjects[0];
        // The record's own entry rows serve as the reporting-org set for the conflict check.
        DynamicObjectCollection orgColl = dynamicObject.getDynamicObjectCollection("entryentity");
        return checkIfExist(dynamicObject, orgColl);
    }

    /**
     * 保存前校验
     *
     * @param dataEntity 单据对象
     * @return Tuple<Boolean, String>
     */
    public static Tuple<Boolean, String> checkBeforeSave(DynamicObject dataEntity, DynamicObjectCollection orgColl) {
        Tuple<Boolean, String> result = new Tuple<>(Boolean.TRUE, null);
        boolean enable = dataEntity.getBoolean("enable");
        // A disabled record never conflicts, so saving it passes without any query.
        if (!enable) {
            return result;
        }
        return checkIfExist(dataEntity, orgColl);
    }

    /**
     * 查询可用的
     *
     * @param systemId 编制主体id
     * @param orgColl  编报主体集合
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection queryControlWay(Object systemId, DynamicObjectCollection orgColl) {
        QFilter orgFilter;
        // With no orgs, only configs whose entry reporting org is empty match.
        if (EmptyUtil.isEmpty(orgColl)) {
            orgFilter = new QFilter("entryentity.entry_reportorg", "=", null);
        } else {
            // Org ids are read through the entry_reportorg.id path, one per entry row. An enabled
            // config matches if any of its entries holds one of these ids.
            List<Object> orgPkIdList = orgColl.stream().map(dy -> dy.get("entry_reportorg.id")).collect(Collectors.toList());
            orgFilter = new QFilter("entryentity.entry_reportorg", "in", orgPkIdList);
        }
        String selectFields = String.join(",", "id", "number");
        // Only enabled configs of the given body system are returned, with just id and number
        // selected.
        QFilter qFilter = new QFilter("enable", "=", "1")
                .and(new QFilter("bodysys", "=", systemId))
                .and(orgFilter);
        return QueryServiceHelper.query("fpm_controlwayconfig", selectFields, new QFilter[]{qFilter});
    }

    /**
     * Convenience overload that loads the config by id from the cache and uses its own entry rows
     * as the orgs.
     */
    public static List<Object> getNeedDisablePkIdList(Object pkId) {
        DynamicObject[] dynamicObjects = TmcDataServiceHelper.loadFromCache(new Object[]{pkId}, "fpm_controlwayconfig").values().toArray(new DynamicObject[]{});
        DynamicObject dynamicObject = dynamicObjects[0];
        DynamicObjectCollection orgColl = dynamicObject.getDynamicObjectCollection("entryentity");
        return getNeedDisablePkIdList(dynamicObjects[0], orgColl);
    }

    public static List<Object> getNeedDisablePkIdList(DynamicObject dataEntity, DynamicObjectCollection orgColl) {
        DynamicObject bodySys = dataEntity.getDynamicObject("bodysys");
        DynamicObjectCollection query = queryControlWay(bodySys.getPkValue(), orgColl);
        // Every matching enabled config id is returned as a Long, and the query does not exclude
        // the passed record itself.
        return query.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    public static Tuple<Boolean, String> checkIfExist(DynamicObject dataEntity, DynamicObjectCollection orgColl) {
        Tuple<Boolean, String> result = new Tuple<>(Boolean.TRUE, null);
        String number = dataEntity.getString("number");
        DynamicObject bodySys = dataEntity.getDynamicObject("bodysys");
        DynamicObjectCollection objectCollection = dataEntity.getDynamicObjectCollection("reporttype");
        // Maps each report type pk to its base data object for the record being checked. A report
        // type listed twice would make toMap throw IllegalStateException.
        Map<Object, DynamicObject> reportTypeMap = objectCollection.stream().map(dy -> dy.getDynamicObject("fbasedataid")).collect(Collectors.toMap(dy -> dy.getPkValue(), Function.identity()));
        DynamicObjectCollection query = queryControlWay(bodySys.getPkValue(), orgColl);
        // The record itself is left out by number, so only other configs are compared; with none
        // left the check passes.
        query.removeIf(dy -> StringUtils.equals(dy.getString("number"), number));
        if (EmptyUtil.isEmpty(query)) {
            return result;
        }

        if (query.size() == 0) {
            return result;
        }

        // The matching configs are loaded in full because the query returned only id and number,
        // and their report type entries are needed.
        DynamicObject[] controlWays = TmcDataServiceHelper.loadFromCache(query.stream().map(dy -> dy.getLong("id")).toArray(), "fpm_controlwayconfig").values().toArray(new DynamicObject[]{});
        // Flattens the report types of all loaded configs and keeps the first pk that the record
        // also has. 0L is the fallback when nothing overlaps.
        Object existsReportTypeId = Arrays.stream(controlWays).flatMap(dy -> dy.getDynamicObjectCollection("reporttype").stream())
                .map(dy -> dy.getDynamicObject("fbasedataid"))
                .map(DataEntityBase::getPkValue)
                .filter(reportTypeMap::containsKey).findFirst().orElse(0L);

        if (EmptyUtil.isEmpty(existsReportTypeId)) {
            return result;
        }
        // On an overlap the tuple becomes FALSE, and the message names the shared report type,
        // looked up in the record's own map.
        return new Tuple<>(Boolean.FALSE, attemptMsg(orgColl, controlWays, number, reportTypeMap.get(existsReportTypeId)));

    }

    /**
     * Builds the localized confirmation text for an overlap, which warns that the older configs
     * will be disabled automatically.
     */
    public static String attemptMsg(DynamicObjectCollection orgColl, DynamicObject[] controlWays, String number, DynamicObject existReportType) {
        // With orgs, the message is built from the first loaded config that has a different
        // number, holds the shared report type and shares at least one org.
        if (EmptyUtil.isNoEmpty(orgColl)) {
            List<Object> objectList = orgColl.stream().map(dy -> dy.get("entry_reportorg.id")).collect(Collectors.toList());
            DynamicObject existObj = Arrays.stream(controlWays)
                    .filter(obj -> !StringUtils.equals(number, obj.getString("number")))
                    .filter(dy -> dy.getDynamicObjectCollection("reporttype").stream().map(reportDy -> reportDy.getDynamicObject("fbasedataid"))
                            .map(DataEntityBase::getPkValue).collect(Collectors.toSet()).contains(existReportType.getPkValue()))
                    .filter(dy -> dy.getDynamicObjectCollection("entryentity").stream().map(entry -> entry.getDynamicObject("entry_reportorg")).anyMatch(obj -> objectList.contains(obj.getPkValue())))
                    .findFirst().get();
            // %1$s lists, joined by commas, the names of that config's entry orgs that are in the
            // checked org list; %2$s is the report type name and %3$s the config number.
            return String.format(ResManager.loadKDString("编报主体【%1$s】编报类型【%2$s】已存在可用的控制策略【%3$s】，请确定是否继续，确定后会将历史的控制策略自动禁用",
                            "ControlWayConfigEdit_11", "tmc-fpm-formplugin"),
                    existObj.getDynamicObjectCollection("entryentity").stream()
                            .map(dy -> dy.getDynamicObject("entry_reportorg")).filter(dy -> objectList.contains(dy.getPkValue())).map(dy -> dy.getString("name")).collect(Collectors.joining(",")),
                    existReportType.getString("name"), existObj.getString("number")
            );
        }
        // Without orgs, the number of the first loaded config is reported, and the text has no org
        // part.
        return String.format(ResManager.loadKDString("编报类型“%1$s”已存在可用的控制策略“%2$s”，请确定是否继续，确定后会将历史的控制策略自动禁用。",
                        "ControlWayConfigEdit_10", "tmc-fpm-formplugin"),
                existReportType.getString("name"), controlWays[0].getString("number")
        );

    }
}
