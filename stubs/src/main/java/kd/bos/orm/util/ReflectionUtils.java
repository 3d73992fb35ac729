/*
 * 平台的替身（stand-in）：ORM 的反射工具。
 */
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
