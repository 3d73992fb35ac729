/*
 * Works out which planning systems, and which org members inside them, the current user may see or
 * report on. It combines the managers on system rows with the user's grant rows in fpm_userauth.
 * Public methods read the user from RequestContext, group grants through loadUserAuths and pick
 * systems through loadSystems with a manager or grant predicate. The auth-model methods then add
 * org members from queryOrgMemberIds and pack everything with buildAuthModel. App ids other than
 * cff map to FPM, while the no-argument getAuthModelId applies no app filter, and no method reads
 * entityId.
 */
package kd.tmc.fpm.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.common.bean.UserAuthModel;
import kd.tmc.fpm.common.enums.AppTypeEnum;
import kd.tmc.fpm.common.enums.DimsionEnums;

/**
 * 体系权限帮助类。
 * 体系（fpm_bodysysmanage）的 managers 为其管理员，apptypevalue 为其所属应用；
 * 用户授权（fpm_userauth）一行授予一个用户一个体系，reportorgs 为可编报的组织成员，allorg 表示该体系的全部组织。
 * 用户可见的体系 = 他管理的体系 + 授权给他的体系；管理员拥有所管体系的全部组织。
 * 应用标识为空或不是 cff 时按 fpm 处理。
 */
public class ModelHelper {

    private static final String BODY_SYS = "fpm_bodysysmanage";
    private static final String USER_AUTH = "fpm_userauth";
    private static final String MEMBER = "fpm_member";

    /**
     * 当前用户可见的全部体系（不分应用），按 id 排序。
     */
    public static List<Long> getAuthModelId() {
        // The cast picks the private overload. Its null skips the app filter, whereas
        // getAuthModelId(String) with null would filter to FPM.
        return getAuthModelId((AppTypeEnum) null);
    }

    /**
     * 当前用户在该应用下可见的体系，按 id 排序。
     */
    public static List<Long> getAuthModelId(String appId) {
        return getAuthModelId(getAppType(appId));
    }

    /**
     * 当前用户在该应用下管理的体系，按 id 排序。
     *
     * @param entityId 调用方的实体标识（权限不按实体区分）
     */
    public static List<Long> getSystemAuthScopeWithCheckManager(String appId, String entityId) {
        long userId = RequestContext.get().getCurrUserId();
        // Only the manager check is applied and grant rows are not read, so a user with grants but
        // no managed system gets an empty list.
        return idsOf(loadSystems(getAppType(appId), system -> isManager(system, userId)));
    }

    /**
     * 当前用户在该应用下的编报权限：可见的体系，以及其中可编报的组织成员；
     * 管理的体系或授予全部组织的体系带出其全部组织成员。每个可见体系都拥有全部组织时 hasAllOrgPerm 为 true。
     *
     * @param entityId 调用方的实体标识（权限不按实体区分）
     */
    public static UserAuthModel getAuthScopeModel(String appId, String entityId) {
        long userId = RequestContext.get().getCurrUserId();
        // Grants are loaded once. Their key set selects the visible systems, and the rows
        // themselves supply each system's report orgs below.
        Map<Long, List<DynamicObject>> authsBySystem = loadUserAuths(userId);
        List<Long> systemIds = new ArrayList<>();
        Set<Long> orgIds = new LinkedHashSet<>();
        // Starts true and is ANDed per system, so a single system without full org rights turns it
        // false.
        boolean allOrg = true;
        for (DynamicObject system : loadVisibleSystems(getAppType(appId), userId, authsBySystem.keySet())) {
            Long systemId = system.getLong("id");
            // A manager gets full org rights on the system whatever the grant rows say.
            boolean systemAllOrg = isManager(system, userId);
            Set<Long> systemOrgIds = new LinkedHashSet<>();
            // A system seen only through management has no grant rows, so it falls back to the
            // empty default list.
            for (DynamicObject auth : authsBySystem.getOrDefault(systemId, Collections.emptyList())) {
                // The allorg flags are ORed, so one grant row with allorg set is enough for full
                // rights on the system.
                systemAllOrg |= auth.getBoolean("allorg");
                for (DynamicObject org : auth.getDynamicObjectCollection("reportorgs")) {
                    systemOrgIds.add(org.getLong("fbasedataid_id"));
                }
            }
            systemIds.add(systemId);
            // With full rights, the listed reportorgs are dropped in favour of every org member of
            // the system. The LinkedHashSet drops ids repeated across systems and keeps first-seen
            // order.
            orgIds.addAll(systemAllOrg ? queryOrgMemberIds(systemId) : systemOrgIds);
            allOrg &= systemAllOrg;
        }
        // Example: system 1 is managed, and system 2 is granted without allorg with orgs 20 and
        // 21. The result is systemIds [1, 2], orgIds holding the org members of 1 followed by 20
        // and 21, and hasAllOrgPerm false. With no visible system, allOrg stays true, so the
        // emptiness check is what makes the flag false.
        return buildAuthModel(systemIds, orgIds, allOrg && !systemIds.isEmpty());
    }

    /**
     * 当前用户在该应用下作为管理员的编报权限：所管体系及其全部组织成员。
     *
     * @param entityId 调用方的实体标识（权限不按实体区分）
     */
    public static UserAuthModel getAuthScopeModelWithCheckManager(String appId, String entityId) {
        // Only managed systems are taken, and a manager has all org members of each one.
        List<Long> systemIds = getSystemAuthScopeWithCheckManager(appId, entityId);
        Set<Long> orgIds = new LinkedHashSet<>();
        for (Long systemId : systemIds) {
            orgIds.addAll(queryOrgMemberIds(systemId));
        }
        // The flag is true as soon as at least one managed system exists, because each of them
        // contributes all its org members.
        return buildAuthModel(systemIds, orgIds, !systemIds.isEmpty());
    }

    /**
     * 体系 id 限于当前用户可见的体系（不分应用）。
     */
    public static QFilter getAllAuthQFilter() {
        // Uses the app-independent overload, so systems of either application can pass this
        // filter.
        return new QFilter("id", "in", getAuthModelId());
    }

    /**
     * 体系限于该应用。
     *
     * @param entityId 列表的实体标识（体系自身，按其 apptypevalue 隔离）
     */
    public static QFilter appIsolationQFilter(String appId, String entityId) {
        // Only apptypevalue is checked. Any appId other than cff, including null, gives the FPM
        // value 1.
        return new QFilter("apptypevalue", "=", getAppType(appId).getValue());
    }

    private static List<Long> getAuthModelId(AppTypeEnum appType) {
        long userId = RequestContext.get().getCurrUserId();
        return idsOf(loadVisibleSystems(appType, userId, loadUserAuths(userId).keySet()));
    }

    private static AppTypeEnum getAppType(String appId) {
        // Example: "cff" gives CFF (value 2), while "fpm", null or an unknown id gives FPM (value
        // 1).
        return AppTypeEnum.CFF.getCode().equals(appId) ? AppTypeEnum.CFF : AppTypeEnum.FPM;
    }

    /**
     * 该应用（appType 为 null 时不分应用）中满足 rights 的体系，按 id 排序。
     */
    private static List<DynamicObject> loadSystems(AppTypeEnum appType, Predicate<DynamicObject> rights) {
        // An empty filter array loads the systems of every application.
        QFilter[] filters = appType == null ? new QFilter[0]
                : new QFilter[]{new QFilter("apptypevalue", "=", appType.getValue())};
        List<DynamicObject> systems = new ArrayList<>();
        // Rows come back sorted by id and the predicate runs in memory on each one, which keeps
        // every public result in id order.
        for (DynamicObject system : BusinessDataServiceHelper.load(BODY_SYS, "id,managers", filters, "id")) {
            if (rights.test(system)) {
                systems.add(system);
            }
        }
        return systems;
    }

    /**
     * 用户可见的体系：他管理的，或授权给他的（grantedIds）；按 id 排序。
     */
    private static List<DynamicObject> loadVisibleSystems(AppTypeEnum appType, long userId, Set<Long> grantedIds) {
        // The grant check runs first, so the managers collection is scanned only for systems not
        // granted.
        return loadSystems(appType, system -> grantedIds.contains(system.getLong("id")) || isManager(system, userId));
    }

    private static List<Long> idsOf(List<DynamicObject> systems) {
        return systems.stream().map(system -> system.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 用户的授权行，按体系 id 分组。
     */
    private static Map<Long, List<DynamicObject>> loadUserAuths(long userId) {
        Map<Long, List<DynamicObject>> authsBySystem = new HashMap<>();
        QFilter[] filters = new QFilter[]{new QFilter("user.id", "=", userId)};
        for (DynamicObject auth : BusinessDataServiceHelper.load(USER_AUTH, "id,bodysys,reportorgs,allorg", filters)) {
            // Rows are grouped by the referenced system id. Several grant rows for one system land
            // in the same list and are all read by getAuthScopeModel.
            authsBySystem.computeIfAbsent(auth.getLong("bodysys.id"), k -> new ArrayList<>()).add(auth);
        }
        return authsBySystem;
    }

    private static boolean isManager(DynamicObject system, long userId) {
        DynamicObjectCollection managers = system.getDynamicObjectCollection("managers");
        for (DynamicObject manager : managers) {
            // Each managers entry carries the user id in fbasedataid_id, and the first match ends
            // the scan.
            if (manager.getLong("fbasedataid_id") == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 体系的全部组织成员 id，按 id 排序。
     */
    private static List<Long> queryOrgMemberIds(Long systemId) {
        // Restricts the system's members to those whose dimtype is the org dimension code, read in
        // id order.
        QFilter filter = new QFilter("bodysystem", "=", systemId).and("dimtype", "=", DimsionEnums.ORG.getNumber());
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject member : QueryServiceHelper.query(MEMBER, "id", new QFilter[]{filter}, "id")) {
            orgIds.add(member.getLong("id"));
        }
        return orgIds;
    }

    private static UserAuthModel buildAuthModel(List<Long> systemIds, Set<Long> orgIds, boolean hasAllOrgPerm) {
        UserAuthModel authModel = new UserAuthModel();
        authModel.setSystemIds(systemIds);
        // The set is copied into a new list, so the model keeps the set's insertion order without
        // holding the set itself.
        authModel.setOrgIds(new ArrayList<>(orgIds));
        authModel.setHasAllOrgPerm(hasAllOrgPerm);
        return authModel;
    }
}
