/*
 * 平台的替身（stand-in）内部：数据层的宽松取值与比较（数字按值、布尔对 "1"/"0"/"true"/"false"、日期对文本）。
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityBase;

public final class Values {

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private Values() {
    }

    /** 引用取其主键，其余原样 */
    public static Object plain(Object v) {
        return v instanceof DataEntityBase ? ((DataEntityBase) v).getPkValue() : v;
    }

    public static BigDecimal toDecimal(Object v) {
        v = plain(v);
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static long toLong(Object v) {
        BigDecimal d = toDecimal(v);
        if (d == null && v != null && !plain(v).toString().trim().isEmpty()) {
            throw new NumberFormatException("not a number: " + v);
        }
        return d == null ? 0L : d.longValue();
    }

    public static Boolean toBoolean(Object v) {
        v = plain(v);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        if ("1".equals(s) || "true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("0".equals(s) || "false".equalsIgnoreCase(s) || s.isEmpty()) {
            return Boolean.FALSE;
        }
        return null;
    }

    public static Date toDate(Object v) {
        v = plain(v);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        for (String f : DATE_FORMATS) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                if (s.length() == f.replace("'", "").length()) {
                    return fmt.parse(s);
                }
            } catch (ParseException ignore) {
                // 试下一种格式
            }
        }
        return null;
    }

    /** 按字段类型把外来的值（JSON 里的文本、数字）变成存储的值 */
    public static Object convert(String kind, Object v) {
        if (v == null) {
            return null;
        }
        switch (kind) {
            case "long":
                BigDecimal l = toDecimal(v);
                return l == null ? v : (Object) l.longValue();
            case "integer":
                BigDecimal i = toDecimal(v);
                return i == null ? v : (Object) i.intValue();
            case "decimal":
                BigDecimal d = toDecimal(v);
                return d == null ? v : d;
            case "boolean":
                Boolean b = toBoolean(v);
                return b == null ? v : b;
            case "date":
                Date t = toDate(v);
                return t == null ? v : t;
            case "combo":
            case "text":
                return v instanceof Number || v instanceof Boolean ? v.toString() : v;
            default:
                return v;
        }
    }

    /** 宽松相等：数字按值，布尔对文本，日期对文本，其余按文本 */
    public static boolean eq(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        Integer c = tryCompare(a, b);
        if (c != null) {
            return c == 0;
        }
        return a.toString().equals(b.toString());
    }

    /** 宽松比较；空值排在最前 */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer c = tryCompare(a, b);
        return c != null ? c : a.toString().compareTo(b.toString());
    }

    private static Integer tryCompare(Object a, Object b) {
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = toBoolean(a);
            Boolean y = toBoolean(b);
            return x == null || y == null ? null : Boolean.compare(x, y);
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        return null;
    }
}
