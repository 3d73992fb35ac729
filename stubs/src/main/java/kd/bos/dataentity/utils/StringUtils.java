/*
 * 平台的替身（stand-in）：字符串工具。
 */
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    /** 按分隔符拆开，丢掉空段 */
    public static String[] split(String s, char separator) {
        if (s == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        for (String p : s.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            if (!p.isEmpty()) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[0]);
    }
}
