/*
 * Normalises an application id: only the CFF code passes through, while an empty id or any other
 * id becomes the FPM code.
 */
package kd.tmc.fpm.utils;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.common.enums.AppTypeEnum;

/**
 * @description 云应用隔离帮助类
 */
public class AppIsolationHelper {

    public static String convertAppId(String appId) {
        if (EmptyUtil.isEmpty(appId)) {
            return AppTypeEnum.FPM.getCode();
        }
        if (AppTypeEnum.CFF.getCode().equals(appId)) {
            return AppTypeEnum.CFF.getCode();
        } else {
            return AppTypeEnum.FPM.getCode();
        }
    }
}
