package kd.tmc.fpm.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
        return getAuthModelId(loadSystems(null));
    }

    /**
     * 当前用户在该应用下可见的体系，按 id 排序。
     */
    public static List<Long> getAuthModelId(String appId) {
        return getAuthModelId(loadSystems(getAppType(appId)));
    }

    /**
     * 当前用户在该应用下管理的体系，按 id 排序。
     *
     * @param entityId 调用方的实体标识（权限不按实体区分）
     */
    public static List<Long> getSystemAuthScopeWithCheckManager(String appId, String entityId) {
        List<Long> systemIds = new ArrayList<>();
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject system : loadSystems(getAppType(appId))) {
            if (isManager(system, userId)) {
                systemIds.add(system.getLong("id"));
            }
        }
        return systemIds;
    }

    /**
     * 当前用户在该应用下的编报权限：可见的体系，以及其中可编报的组织成员；
     * 管理的体系或授予全部组织的体系带出其全部组织成员。每个可见体系都拥有全部组织时 hasAllOrgPerm 为 true。
     *
     * @param entityId 调用方的实体标识（权限不按实体区分）
     */
    public static UserAuthModel getAuthScopeModel(String appId, String entityId) {
        long userId = RequestContext.get().getCurrUserId();
        List<DynamicObject> systems = loadSystems(getAppType(appId));
        List<DynamicObject> auths = loadUserAuths(userId);
        List<Long> systemIds = new ArrayList<>();
        Set<Long> orgIds = new LinkedHashSet<>();
        boolean allOrg = true;
        for (DynamicObject system : systems) {
            Long systemId = system.getLong("id");
            boolean manager = isManager(system, userId);
            boolean granted = false;
            boolean systemAllOrg = manager;
            Set<Long> systemOrgIds = new LinkedHashSet<>();
            for (DynamicObject auth : auths) {
                if (!systemId.equals(auth.getLong("bodysys.id"))) {
                    continue;
                }
                granted = true;
                systemAllOrg |= auth.getBoolean("allorg");
                for (DynamicObject org : auth.getDynamicObjectCollection("reportorgs")) {
                    systemOrgIds.add(org.getLong("fbasedataid_id"));
                }
            }
            if (!manager && !granted) {
                continue;
            }
            systemIds.add(systemId);
            orgIds.addAll(systemAllOrg ? queryOrgMemberIds(systemId) : systemOrgIds);
            allOrg &= systemAllOrg;
        }
        return buildAuthModel(systemIds, orgIds, allOrg && !systemIds.isEmpty());
    }

    /**
     * 当前用户在该应用下作为管理员的编报权限：所管体系及其全部组织成员。
     *
     * @param entityId 调用方的实体标识（权限不按实体区分）
     */
    public static UserAuthModel getAuthScopeModelWithCheckManager(String appId, String entityId) {
        List<Long> systemIds = getSystemAuthScopeWithCheckManager(appId, entityId);
        Set<Long> orgIds = new LinkedHashSet<>();
        for (Long systemId : systemIds) {
            orgIds.addAll(queryOrgMemberIds(systemId));
        }
        return buildAuthModel(systemIds, orgIds, !systemIds.isEmpty());
    }

    /**
     * 体系 id 限于当前用户可见的体系（不分应用）。
     */
    public static QFilter getAllAuthQFilter() {
        return new QFilter("id", "in", getAuthModelId());
    }

    /**
     * 体系限于该应用。
     *
     * @param entityId 列表的实体标识（体系自身，按其 apptypevalue 隔离）
     */
    public static QFilter appIsolationQFilter(String appId, String entityId) {
        return new QFilter("apptypevalue", "=", getAppType(appId).getValue());
    }

    private static List<Long> getAuthModelId(List<DynamicObject> systems) {
        long userId = RequestContext.get().getCurrUserId();
        Set<Long> grantedIds = new LinkedHashSet<>();
        for (DynamicObject auth : loadUserAuths(userId)) {
            grantedIds.add(auth.getLong("bodysys.id"));
        }
        List<Long> systemIds = new ArrayList<>();
        for (DynamicObject system : systems) {
            Long systemId = system.getLong("id");
            if (grantedIds.contains(systemId) || isManager(system, userId)) {
                systemIds.add(systemId);
            }
        }
        return systemIds;
    }

    private static AppTypeEnum getAppType(String appId) {
        return AppTypeEnum.CFF.getCode().equals(appId) ? AppTypeEnum.CFF : AppTypeEnum.FPM;
    }

    /**
     * 该应用的体系（appType 为 null 时不分应用），按 id 排序。
     */
    private static List<DynamicObject> loadSystems(AppTypeEnum appType) {
        QFilter[] filters = appType == null ? new QFilter[0]
                : new QFilter[]{new QFilter("apptypevalue", "=", appType.getValue())};
        List<DynamicObject> systems = new ArrayList<>();
        for (DynamicObject system : BusinessDataServiceHelper.load(BODY_SYS, "id,managers", filters, "id")) {
            systems.add(system);
        }
        return systems;
    }

    private static List<DynamicObject> loadUserAuths(long userId) {
        List<DynamicObject> auths = new ArrayList<>();
        QFilter[] filters = new QFilter[]{new QFilter("user.id", "=", userId)};
        for (DynamicObject auth : BusinessDataServiceHelper.load(USER_AUTH, "id,bodysys,reportorgs,allorg", filters)) {
            auths.add(auth);
        }
        return auths;
    }

    private static boolean isManager(DynamicObject system, long userId) {
        DynamicObjectCollection managers = system.getDynamicObjectCollection("managers");
        for (DynamicObject manager : managers) {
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
        authModel.setOrgIds(new ArrayList<>(orgIds));
        authModel.setHasAllOrgPerm(hasAllOrgPerm);
        return authModel;
    }
}
