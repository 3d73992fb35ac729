/*
 * Holds one user's reporting permission in three fields set through setters: system ids, org
 * member ids and an all-org flag. Both list fields start as empty ArrayLists, so a new instance
 * returns non-null lists. The setters store the passed list itself, so later changes to that list
 * show through the getters.
 */
package kd.tmc.fpm.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的编报权限：可用的体系、可编报的组织成员，以及是否拥有全部组织的权限。
 */
public class UserAuthModel {

    private List<Long> systemIds = new ArrayList<>();
    private List<Long> orgIds = new ArrayList<>();
    private boolean hasAllOrgPerm;

    public List<Long> getSystemIds() {
        return systemIds;
    }

    public void setSystemIds(List<Long> systemIds) {
        this.systemIds = systemIds;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }
}
