/*
 * Reads a boolean switch from the global config entity by querying a single row by key and
 * interpreting its value string.
 */
package kd.tmc.fpm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 全局参数：读取全局参数实体（fpm_globalconfig，每行一个 key 与其 value）。
 */
public class FpmGlobalConfigHelper {

    private static final String GLOBAL_CONFIG = "fpm_globalconfig";

    /**
     * 参数值为 true 或 1 时返回 true；未配置时为 false。
     */
    public static boolean getBooleanConfigByKey(String key) {
        DynamicObject config = QueryServiceHelper.queryOne(GLOBAL_CONFIG, "value", new QFilter[]{new QFilter("key", "=", key)});
        if (config == null) {
            return false;
        }
        String value = config.getString("value");
        // "TRUE" or "True" count because the check ignores case. Among numbers only the exact "1"
        // counts, and null or any other text gives false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
