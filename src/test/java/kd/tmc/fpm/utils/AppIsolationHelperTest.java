/*
 * Checks that AppIsolationHelper.convertAppId keeps cff and maps null, an empty string and any
 * other app id, such as gl, to fpm.
 */
package kd.tmc.fpm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Driver;

class AppIsolationHelperTest {

    @Test
    void onlyCffStays() {
        Driver.reset();
        assertEquals(Arrays.asList("cff", "fpm", "fpm", "fpm"), Arrays.asList(AppIsolationHelper.convertAppId("cff"),
                AppIsolationHelper.convertAppId(null), AppIsolationHelper.convertAppId(""), AppIsolationHelper.convertAppId("gl")));
    }
}
