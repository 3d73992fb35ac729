/*
 * Checks how DefaultModelHelper stores and reads a user's default system per app in
 * fpm_default_system. When no stored default is allowed, it falls back to the first allowed
 * system. Every test reloads helpers/data.json and logs in user 1 under fpm.
 */
package kd.tmc.fpm.utils.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Driver;

/**
 * 默认体系：用户 1 在 fpm 可见 [5, 9]、管理 [5]；样例里只有一条不带应用的旧记录（默认 9）
 */
class DefaultModelHelperTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("helpers/data.json");
        Driver.login(1L, "fpm");
    }

    /**
     * Counts every fpm_default_system record, with no filter.
     */
    private static int records() {
        return QueryServiceHelper.query("fpm_default_system", "id", new QFilter[0]).size();
    }

    @Test
    void defaultOfAnAppIsSavedOnceAndMustBeAllowed() {
        assertEquals(5L, DefaultModelHelper.getBaseDataDefaultSystemId("fpm"));
        DefaultModelHelper.save(9L, "fpm");
        // Saving 9, which the user may see, makes it the fpm default.
        assertEquals(9L, DefaultModelHelper.getBaseDataDefaultSystemId("fpm"));
        // 分析报表只在管理的体系里选
        assertEquals(5L, DefaultModelHelper.getAnalysisReportDefaultSystemId("fpm", "fpm_report"));
        DefaultModelHelper.save(12L, "fpm");
        assertEquals(2, records());
        assertEquals(12L, QueryServiceHelper.queryOne("fpm_default_system", "defaultsystemid",
                new QFilter("appid", "=", "fpm").toArray()).getLong("defaultsystemid"));
        // The fpm record now holds 12, which is outside the allowed list, so reading falls back to
        // 5.
        assertEquals(5L, DefaultModelHelper.getBaseDataDefaultSystemId("fpm"));
    }

    @Test
    void nullAppIdMakesNoLookup() {
        // 按 appid 为空查会找到旧记录的 9
        assertEquals(5L, DefaultModelHelper.getDefaultSystemIfExist(Arrays.asList(5L, 9L), null));
        // An empty candidate list yields null.
        assertNull(DefaultModelHelper.getDefaultSystemIfExist(Collections.emptyList(), null));
        DefaultModelHelper.save(9L, null);
        assertEquals(9L, DefaultModelHelper.getBaseDataDefaultSystemId("fpm"));
    }

    @Test
    void deprecatedOverloadsWorkOnTheUserAlone() {
        DefaultModelHelper.save(101L, "cff");
        // 可见 [5, 9, 101]，取该用户的第一条记录
        assertEquals(9L, DefaultModelHelper.getBaseDataDefaultSystemId());
        DefaultModelHelper.save(5L);
        assertEquals(2, records());
        // The no-app save rewrites that first record, so there are still two records, and it then
        // reads back as 5.
        assertEquals(5L, DefaultModelHelper.getBaseDataDefaultSystemId());
        // The cff record keeps 101.
        assertEquals(101L, DefaultModelHelper.getBaseDataDefaultSystemId("cff"));
    }
}
