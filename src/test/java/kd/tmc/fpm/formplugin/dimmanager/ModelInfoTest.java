/*
 * Checks that ModelInfo, built from a system key, reads back the stored number, name, cube number
 * and app type, and that key 102 makes the constructor throw a business exception with the page
 * reload message.
 */
package kd.tmc.fpm.formplugin.dimmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Driver;

/**
 * 体系信息：按主键读出体系的编码、名称和应用类型
 */
class ModelInfoTest {

    @Test
    void readsTheBodySystemOrThrows() {
        // Resetting before loading keeps rows from other tests out of the lookup.
        Driver.reset();
        Driver.loadData("helpers/data.json");
        ModelInfo info = new ModelInfo("101");
        assertEquals(Arrays.asList("S101", "现金流体系", "S101", 2),
                Arrays.asList(info.getNumber(), info.getName(), info.getCubeNumber(), info.getAppTypeValue()));
        KDBizException e = assertThrows(KDBizException.class, () -> new ModelInfo("102"));
        assertEquals("该体系已被删除，请重新进入页面。", e.getMessage());
    }
}
