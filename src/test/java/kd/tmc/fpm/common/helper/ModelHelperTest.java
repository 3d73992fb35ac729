/*
 * Checks ModelHelper's body system permission queries against fixture data reloaded before each
 * test, for whichever user and app are logged in. It covers which system ids are visible per app,
 * which ones the user manages, and which org ids and all-org flag an auth scope carries. It also
 * covers which systems the auth filter and the app-isolation filter let through. Tests switch
 * users with Driver.login partway through, and every later call in that test sees the new user.
 */
package kd.tmc.fpm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Driver;
import kd.tmc.fpm.common.bean.UserAuthModel;

/**
 * 体系权限：用户 1 管理 5（fpm）和 101（cff），被授权 9 的组织 33；12 与他无关。用户 3 被授权 5 的全部组织
 */
class ModelHelperTest {

    @BeforeEach
    void setUp() {
        // Reset precedes load and login, so each test starts from the same data with user 1 in app
        // fpm.
        Driver.reset();
        Driver.loadData("helpers/data.json");
        Driver.login(1L, "fpm");
    }

    /**
     * Runs the filter over fpm_bodysysmanage ordered by id, so expected lists are written in
     * ascending id order.
     */
    private static List<Long> systems(QFilter filter) {
        return QueryServiceHelper.query("fpm_bodysysmanage", "id", filter.toArray(), "id").stream()
                .map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    private static void assertAuth(List<Long> systemIds, List<Long> orgIds, boolean allOrg, UserAuthModel m) {
        // Compares the three parts as one list, so a failure shows all of them side by side.
        assertEquals(Arrays.asList(systemIds, orgIds, allOrg), Arrays.asList(m.getSystemIds(), m.getOrgIds(), m.isHasAllOrgPerm()));
    }

    @Test
    void visibleAndManagedSystems() {
        assertEquals(Arrays.asList(5L, 9L), ModelHelper.getAuthModelId("fpm"));
        // Asking for gl gives the same systems as fpm, while only cff gives 101.
        assertEquals(Arrays.asList(5L, 9L), ModelHelper.getAuthModelId("gl"));
        assertEquals(Arrays.asList(101L), ModelHelper.getAuthModelId("cff"));
        // Without an app argument the systems of both apps are combined: 5, 9 and 101.
        assertEquals(Arrays.asList(5L, 9L, 101L), ModelHelper.getAuthModelId());
        // The manager check keeps 5 only, dropping 9, which is granted but not managed, and 101,
        // which belongs to cff.
        assertEquals(Arrays.asList(5L), ModelHelper.getSystemAuthScopeWithCheckManager("fpm", "fpm_report"));
        Driver.login(3L, "fpm");
        assertEquals(Arrays.asList(5L), ModelHelper.getAuthModelId("fpm"));
        // User 3 manages nothing, so the manager-checked result is empty even though 5 is visible.
        assertEquals(Collections.emptyList(), ModelHelper.getSystemAuthScopeWithCheckManager("fpm", "fpm_report"));
    }

    @Test
    void orgRights() {
        // 管理的体系带出全部组织，授权的体系只有授予的组织
        assertAuth(Arrays.asList(5L, 9L), Arrays.asList(31L, 32L, 33L), false, ModelHelper.getAuthScopeModel("fpm", "fpm_report"));
        // Keeping only the managed system 5 switches the all-org flag to true, with that system's
        // orgs 31 and 32.
        assertAuth(Arrays.asList(5L), Arrays.asList(31L, 32L), true, ModelHelper.getAuthScopeModelWithCheckManager("fpm", "fpm_report"));
        Driver.login(3L, "fpm");
        assertAuth(Arrays.asList(5L), Arrays.asList(31L, 32L), true, ModelHelper.getAuthScopeModel("fpm", "fpm_report"));
        Driver.login(2L, "cff");
        // User 2 in cff has no rights, so both scopes come back with empty lists and false.
        assertAuth(Collections.emptyList(), Collections.emptyList(), false, ModelHelper.getAuthScopeModel("cff", "fpm_report"));
        assertAuth(Collections.emptyList(), Collections.emptyList(), false, ModelHelper.getAuthScopeModelWithCheckManager("cff", "fpm_report"));
    }

    @Test
    void filtersOnBodySystems() {
        assertEquals(Arrays.asList(5L, 9L, 101L), systems(ModelHelper.getAllAuthQFilter()));
        assertEquals(Arrays.asList(101L), systems(ModelHelper.appIsolationQFilter("cff", "fpm_bodysysmanage")));
        // With a null app, 5, 9 and 12 come back while cff's 101 does not.
        assertEquals(Arrays.asList(5L, 9L, 12L), systems(ModelHelper.appIsolationQFilter(null, "fpm_bodysysmanage")));
    }
}
