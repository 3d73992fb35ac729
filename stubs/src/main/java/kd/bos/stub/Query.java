/*
 * 平台的替身（stand-in）内部：在替身存储上执行查询。路径经过引用（a.b）和分录；条件和选出的列里用到的分录
 * 像数据库的左连接那样逐行展开：选了分录字段时每个分录行一条结果，条件里的分录只要有一行满足即可。
 */
package kd.bos.stub;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Query {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final String entity;
    private final MainEntityType type;
    private final List<QFilter> filters = new ArrayList<>();
    private final List<String> filterPrefixes = new ArrayList<>();

    public Query(String entity, QFilter[] filters) {
        this.entity = entity;
        this.type = Metadata.get(entity);
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    this.filters.add(f);
                    addPrefixes(f, filterPrefixes);
                }
            }
        }
    }

    /** 满足条件的行（每个主实体行一次），按 orderBy 排序，取前 top 条（top <= 0 不限） */
    public List<Map<String, Object>> rows(String orderBy, int top) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Joined j : sortAndCut(find(Collections.emptyList()), orderBy, top)) {
            rows.add(j.row);
        }
        return rows;
    }

    /** 查询：选出的列以所写的路径命名（或 "as" 后的别名），引用列是主键 */
    public DynamicObjectCollection select(String fields, String orderBy, int top) {
        List<String[]> cols = columns(fields);
        List<String> prefixes = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] c : cols) {
            String kind = walk(c[0], prefixes);
            boolean id = "basedata".equals(kind) || "mulbasedata".equals(kind) || "entry".equals(kind) || "subentry".equals(kind);
            rowType.registerProperty(new DynamicProperty(c[1], id ? "long" : kind, null));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Joined j : sortAndCut(find(prefixes), orderBy, top)) {
            DynamicObject o = new DynamicObject(rowType);
            for (String[] c : cols) {
                o.getValues().put(c[1], value(j.row, c[0], j.binding, false));
            }
            result.add(o);
        }
        return result;
    }

    /** 满足条件的行，prefixes 里的行集合逐行展开 */
    private List<Joined> find(List<String> prefixes) {
        List<Joined> out = new ArrayList<>();
        for (Map<String, Object> row : DataStore.rows(entity)) {
            for (Map<String, Map<String, Object>> b : expand(row, prefixes, 0, new HashMap<>())) {
                if (matches(row, b)) {
                    out.add(new Joined(row, b));
                }
            }
        }
        return out;
    }

    private List<String[]> columns(String fields) {
        List<String[]> cols = new ArrayList<>();
        for (String f : (fields == null ? "id" : fields).toLowerCase(Locale.ROOT).split(",")) {
            f = f.trim();
            if ("*".equals(f)) {
                Set<String> names = new LinkedHashSet<>();
                for (IDataEntityProperty p : type.getProperties()) {
                    if (p.getItemType() == null) {
                        names.add(p.getName().toLowerCase(Locale.ROOT));
                    }
                }
                for (Map<String, Object> row : DataStore.rows(entity)) {
                    row.forEach((k, v) -> {
                        if (!(v instanceof List)) {
                            names.add(k);
                        }
                    });
                }
                names.forEach(n -> cols.add(new String[]{n, n}));
                continue;
            }
            String[] parts = f.split("(?i)\\s+as\\s+");
            if (!f.isEmpty()) {
                cols.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        return cols;
    }

    private static final class Joined {
        final Map<String, Object> row;
        final Map<String, Map<String, Object>> binding;

        Joined(Map<String, Object> row, Map<String, Map<String, Object>> binding) {
            this.row = row;
            this.binding = binding;
        }
    }

    private List<Joined> sortAndCut(List<Joined> list, String orderBy, int top) {
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Joined> cmp = null;
            for (String part : orderBy.toLowerCase(Locale.ROOT).split(",")) {
                String[] w = part.trim().split("\\s+");
                boolean desc = w.length > 1 && "desc".equalsIgnoreCase(w[1]);
                List<String> prefixes = new ArrayList<>();
                walk(w[0], prefixes);
                Comparator<Joined> c = (x, y) -> Values.compare(sortValue(x, w[0], prefixes), sortValue(y, w[0], prefixes));
                c = desc ? c.reversed() : c;
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            list.sort(cmp);
        }
        return top > 0 && list.size() > top ? list.subList(0, top) : list;
    }

    private Object sortValue(Joined j, String path, List<String> prefixes) {
        return value(j.row, path, expand(j.row, prefixes, 0, j.binding).get(0), false);
    }

    /** 条件都满足：条件里未绑定的分录，只要有一种行的组合满足即可 */
    private boolean matches(Map<String, Object> row, Map<String, Map<String, Object>> bound) {
        if (filters.isEmpty()) {
            return true;
        }
        for (Map<String, Map<String, Object>> b : expand(row, filterPrefixes, 0, bound)) {
            boolean all = true;
            for (QFilter f : filters) {
                if (!test(f, row, b)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private boolean test(QFilter f, Map<String, Object> row, Map<String, Map<String, Object>> b) {
        boolean r = leaf(f, row, b);
        for (QFilter.QFilterNest n : f.getNests(true)) {
            r = "or".equals(n.getOp()) ? r || test(n.getFilter(), row, b) : r && test(n.getFilter(), row, b);
        }
        return r;
    }

    private boolean leaf(QFilter f, Map<String, Object> row, Map<String, Map<String, Object>> b) {
        String p = f.getProperty();
        Object left = NUMBER.matcher(p).matches() ? p : value(row, p, b, false);
        Object v = f.getValue();
        switch (f.getCP()) {
            case "=":
                return v == null ? isNull(left) : Values.eq(left, v);
            case "!=":
            case "<>":
                return v == null ? !isNull(left) : !Values.eq(left, v);
            case "in":
                return in(left, v);
            case "not in":
                return !in(left, v);
            case ">":
                return left != null && Values.compare(left, v) > 0;
            case ">=":
                return left != null && Values.compare(left, v) >= 0;
            case "<":
                return left != null && Values.compare(left, v) < 0;
            case "<=":
                return left != null && Values.compare(left, v) <= 0;
            case "like":
                return left != null && like(left, v);
            case "not like":
                return left != null && !like(left, v);
            case "is null":
                return isNull(left);
            case "is not null":
                return !isNull(left);
            default:
                throw new UnsupportedOperationException("compare " + f.getCP());
        }
    }

    private static boolean isNull(Object v) {
        return v == null || v.toString().trim().isEmpty();
    }

    private static boolean in(Object left, Object values) {
        for (Object v : asList(values)) {
            if (Values.eq(left, v)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> asList(Object values) {
        List<Object> list = new ArrayList<>();
        if (values instanceof Collection) {
            list.addAll((Collection<?>) values);
        } else if (values != null && values.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add(Array.get(values, i));
            }
        } else {
            list.add(values);
        }
        return list;
    }

    private static boolean like(Object left, Object pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : String.valueOf(pattern).toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(Values.plain(left).toString()).matches();
    }

    private void addPrefixes(QFilter f, List<String> out) {
        if (!NUMBER.matcher(f.getProperty()).matches()) {
            walk(f.getProperty(), out);
        }
        for (QFilter.QFilterNest n : f.getNests(true)) {
            addPrefixes(n.getFilter(), out);
        }
    }

    /** 沿路径走类型：经过的行集合（分录、多选引用）的前缀加进 out，父在前；返回末端字段的种类（未声明为 text） */
    private String walk(String path, List<String> out) {
        DynamicObjectType t = type;
        String kind = "text";
        String[] segs = path.toLowerCase(Locale.ROOT).split("\\.");
        String prefix = "";
        for (int i = 0; i < segs.length && t != null; i++) {
            prefix = i == 0 ? segs[i] : prefix + "." + segs[i];
            DynamicProperty p = t.getProperty(segs[i]);
            if (p == null) {
                return "text";
            }
            kind = p.getKind();
            if (p.isCollection() && !out.contains(prefix)) {
                out.add(prefix);
            }
            t = p.isReference() ? Metadata.get(p.getBaseEntityId())
                    : p.isCollection() ? (throughMulti(p, segs, i) ? Metadata.get(p.getBaseEntityId()) : p.getItemType()) : null;
        }
        return kind;
    }

    /** 多选引用后面跟的不是行自己的字段时，路径直接走进引用的对象（reporttype.number） */
    private static boolean throughMulti(DynamicProperty p, String[] segs, int i) {
        return "mulbasedata".equals(p.getKind()) && i + 1 < segs.length
                && p.getItemType().getProperty(segs[i + 1]) == null && !"fbasedataid_id".equals(segs[i + 1]);
    }

    /** 把 prefixes 里的行集合逐个绑定到一行（空集合绑定 null），得到所有组合 */
    private List<Map<String, Map<String, Object>>> expand(Map<String, Object> row, List<String> prefixes, int idx,
                                                          Map<String, Map<String, Object>> b) {
        if (idx == prefixes.size()) {
            return Collections.singletonList(b);
        }
        String prefix = prefixes.get(idx);
        if (b.containsKey(prefix)) {
            return expand(row, prefixes, idx + 1, b);
        }
        List<Map<String, Map<String, Object>>> out = new ArrayList<>();
        Object rows = value(row, prefix, b, true);
        List<?> list = rows instanceof List ? (List<?>) rows : Collections.emptyList();
        if (list.isEmpty()) {
            Map<String, Map<String, Object>> b2 = new HashMap<>(b);
            b2.put(prefix, null);
            return expand(row, prefixes, idx + 1, b2);
        }
        for (Object r : list) {
            Map<String, Map<String, Object>> b2 = new HashMap<>(b);
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) r;
            b2.put(prefix, m);
            out.addAll(expand(row, prefixes, idx + 1, b2));
        }
        return out;
    }

    /** 路径的值：引用为主键；经过分录时用绑定的行；wantList 时返回路径末端的行列表 */
    private Object value(Map<String, Object> row, String path, Map<String, Map<String, Object>> b, boolean wantList) {
        Map<String, Object> cur = row;
        DynamicObjectType t = type;
        String[] segs = path.toLowerCase(Locale.ROOT).split("\\.");
        String prefix = "";
        for (int i = 0; i < segs.length; i++) {
            if (cur == null) {
                return null;
            }
            boolean last = i == segs.length - 1;
            String seg = segs[i];
            prefix = i == 0 ? seg : prefix + "." + seg;
            DynamicProperty p = t.getProperty(seg);
            if (p == null) {
                String ref = Metadata.refOfIdName(t, seg);
                return last ? cur.get(ref == null ? seg : ref) : null;
            }
            if (p.isReference()) {
                Object id = cur.get(seg);
                if (last) {
                    return id;
                }
                t = Metadata.get(p.getBaseEntityId());
                cur = DataStore.row(t.getName(), id);
            } else if (p.isCollection()) {
                if (last && wantList) {
                    return cur.get(seg);
                }
                Map<String, Object> r = b.get(prefix);
                if (last) {
                    return r == null ? null : "mulbasedata".equals(p.getKind()) ? r.get("fbasedataid") : r.get("id");
                }
                if (throughMulti(p, segs, i)) {
                    t = Metadata.get(p.getBaseEntityId());
                    cur = r == null ? null : DataStore.row(t.getName(), r.get("fbasedataid"));
                } else {
                    t = p.getItemType();
                    cur = r;
                }
            } else {
                return last ? cur.get(seg) : null;
            }
        }
        return cur;
    }
}
