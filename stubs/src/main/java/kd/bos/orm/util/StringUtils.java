/*
 * 平台的替身（stand-in）：ORM 的字符串工具。
 */
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
