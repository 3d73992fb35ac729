/*
 * Checks ControlWayUtil's conflict tests for control-way configs, both before save and before
 * enable, and the list of configs that enabling would disable. Results are tuples of a pass flag
 * and a message. The flag is false, with text, when another usable config shares a report type
 * and, if orgs are set, a report org. Otherwise the flag is true and the text is null. Every test
 * reloads helpers/data.json as user 1.
 */
package kd.tmc.fpm.utils.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Driver;

/**
 * 控制策略（fpm_controlwayconfig）保存、启用前的冲突校验，以及需禁用的策略
 */
class ControlWayUtilTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("helpers/data.json");
        Driver.login(1L, "fpm");
    }

    /**
     * Loads the stored config and checks it against its own entry rows, as a save would.
     */
    private static Tuple<Boolean, String> save(long id) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(id, "fpm_controlwayconfig");
        return ControlWayUtil.checkBeforeSave(config, config.getDynamicObjectCollection("entryentity"));
    }

    private static void assertTuple(Boolean ok, String text, Tuple<Boolean, String> t) {
        assertEquals(ok, t.getItem1());
        assertEquals(text, t.getItem2());
    }

    @Test
    void overlapWithOrgsNamesSharedOrgsTypeAndOlderConfig() {
        String text = "编报主体【华东,华南】编报类型【周报】已存在可用的控制策略【CW001】，请确定是否继续，确定后会将历史的控制策略自动禁用";
        assertTuple(false, text, save(2L));
        // Save and enable give the same message for config 2.
        assertTuple(false, text, ControlWayUtil.checkBeforeEnable(2L));
        // 启用、同体系、共用组织的策略，含自身；CW003 属另一体系，CW004 已禁用
        assertEquals(Arrays.asList(1L, 2L), ControlWayUtil.getNeedDisablePkIdList(2L));
    }

    @Test
    void overlapWithoutOrgsUsesTheOtherText() {
        assertTuple(false, "编报类型“月报”已存在可用的控制策略“CW005”，请确定是否继续，确定后会将历史的控制策略自动禁用。", save(6L));
    }

    @Test
    void theRecordItselfIsNeverTheConflict() {
        // 查询结果首条是自身：仍比较其余的策略
        assertTuple(false, "编报主体【华南,华东】编报类型【周报】已存在可用的控制策略【CW002】，请确定是否继续，确定后会将历史的控制策略自动禁用", save(1L));
        assertTuple(false, "编报类型“月报”已存在可用的控制策略“CW006”，请确定是否继续，确定后会将历史的控制策略自动禁用。", save(5L));
        // CW002 改为只有类型 3：只与已存的自身重叠
        DynamicObject config = BusinessDataServiceHelper.loadSingle(2L, "fpm_controlwayconfig");
        // The change is made only in memory, so the stored copy still has the old types. The check
        // still does not count that stored copy against the record itself.
        config.getDynamicObjectCollection("reporttype").remove(0);
        assertTuple(true, null, ControlWayUtil.checkBeforeSave(config, config.getDynamicObjectCollection("entryentity")));
    }

    @Test
    void disabledRecordOrNoSharedTypePasses() {
        // Config 4 is disabled, so the check passes.
        assertTuple(true, null, save(4L));
        // CW008 与 CW001 共用华东，但编报类型不同
        assertTuple(true, null, ControlWayUtil.checkBeforeEnable(8L));
    }
}
