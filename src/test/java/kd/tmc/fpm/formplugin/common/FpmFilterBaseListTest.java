/*
 * Checks the authorised filter list base class through two small subclasses backed by test
 * metadata. It covers loading a system's org members with their descendants, each once, and a
 * system manager's list offering only managed systems. It also checks that a search on a list
 * without a body system field caches no system.
 */
package kd.tmc.fpm.formplugin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static kd.tmc.fpm.Views.column;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Driver;
import kd.bos.stub.host.ListView;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.formplugin.planexecute.PlanExecuteList;

/**
 * 授权过滤列表基类：组织及其全部下级、体系管理员的体系
 */
class FpmFilterBaseListTest {

    /** 体系管理员使用的列表（测试元数据 mgrlist） */
    public static class ManagerList extends FpmFilterBaseList {
        @Override
        protected String getAuthEntityName() {
            return "mgrlist";
        }

        @Override
        protected String getBodySystemProp() {
            return "bodysys";
        }

        /**
         * Returning true limits the system choices to those the user manages.
         */
        @Override
        protected boolean authSystemManager() {
            return true;
        }
    }

    /** 没有体系字段的列表（测试元数据 plainlist） */
    public static class PlainList extends FpmFilterBaseList {
        /**
         * Overrides only the entity name, so the base class's body system settings apply.
         */
        @Override
        protected String getAuthEntityName() {
            return "plainlist";
        }
    }

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("planexecute/data.json");
    }

    @Test
    void loadOrgWithAllChildGivesMembersAndDescendantsOnce() {
        PlanExecuteList list = new PlanExecuteList();
        // 112 的下级 113；111 的下级 112、113 已有；999 不是该体系的组织成员；114 未给出
        assertEquals(Arrays.asList(112L, 113L, 111L), list.loadOrgWithAllChild(Arrays.asList(112L, 111L, 999L), 11L)
                .stream().map(DimMember::getId).collect(Collectors.toList()));
        // 体系 12 没有组织维度
        assertEquals(0, list.loadOrgWithAllChild(Arrays.asList(211L), 12L).size());
    }

    @Test
    void managerGetsOnlyTheSystemsHeManages() {
        // 用户 2 管理体系 12，另被授权体系 11
        Driver.login(2L, "fpm");
        ListView v = Driver.openList("mgrlist", null);
        // User 2 manages only 12, so 11, though granted, is neither offered nor the default.
        assertEquals("12 [12:体系B]", column(v, 0));
        // 换体系：列表没有组织字段，没有要去掉的组织条件
        v.search("bodysys.name", 11L);
        // The switch is cached as currModelId even though the list has no org field to clean.
        assertEquals("11", v.getPageCache().get("currModelId"));
    }

    @Test
    void searchOnAListWithoutSystemFieldKeepsNoSystem() {
        ListView v = Driver.openList("plainlist", null);
        v.search("bodysys.name", 12L);
        // Without a system field the searched value is not cached.
        assertNull(v.getPageCache().get("currModelId"));
    }
}
