/*
 * 平台的替身（stand-in）内部：内存里的数据库。每个实体一张表，按主键存行；行是普通的 Map：引用存主键，
 * 分录存行的列表，多选引用存 {fbasedataid: 主键} 的列表。日志实体（元数据 "store": "log"）在另一个库里。
 * 事务里的写入记下撤销动作，回滚时撤销。
 */
package kd.bos.stub;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;

public final class DataStore {

    private static final Map<String, LinkedHashMap<Object, Map<String, Object>>> MAIN = new HashMap<>();
    private static final Map<String, LinkedHashMap<Object, Map<String, Object>>> LOG = new HashMap<>();
    private static final long FIRST_ID = 100001L;
    private static final Deque<List<Runnable>> JOURNALS = new ArrayDeque<>();
    private static long nextId = FIRST_ID;

    private DataStore() {
    }

    /** 清空两个库、事务状态、文件服务、cube 和消息队列 */
    public static synchronized void reset() {
        MAIN.clear();
        LOG.clear();
        JOURNALS.clear();
        nextId = FIRST_ID;
        TX.reset();
        FileService.clear();
        Cube.clear();
        MessageQueue.clear();
    }

    /** 实体的表，在实体所在的库里 */
    private static LinkedHashMap<Object, Map<String, Object>> table(String entity) {
        return (Metadata.isLogStore(entity) ? LOG : MAIN).computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    public static synchronized long newId() {
        return nextId++;
    }

    /** 主键的统一写法：数字（含数字文本）为 Long，空、0 为 null，对象取其主键 */
    public static Object key(Object v) {
        v = Values.plain(v);
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            long l = ((Number) v).longValue();
            return l == 0L ? null : (Object) l;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        if (s.matches("-?\\d{1,18}")) {
            long l = Long.parseLong(s);
            return l == 0L ? null : (Object) l;
        }
        return v;
    }

    public static Collection<Map<String, Object>> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    public static Map<String, Object> row(String entity, Object id) {
        Object k = key(id);
        return k == null ? null : table(entity).get(k);
    }

    public static void put(String entity, Map<String, Object> row) {
        Object k = key(row.get("id"));
        if (k instanceof Long && (Long) k >= nextId) {
            nextId = (Long) k + 1;
        }
        LinkedHashMap<Object, Map<String, Object>> t = table(entity);
        Map<String, Object> old = t.put(k, row);
        journal(() -> {
            if (old == null) {
                t.remove(k);
            } else {
                t.put(k, old);
            }
        });
    }

    public static boolean remove(String entity, Object id) {
        LinkedHashMap<Object, Map<String, Object>> t = table(entity);
        Object k = key(id);
        Map<String, Object> old = t.remove(k);
        if (old != null) {
            journal(() -> t.put(k, old));
        }
        return old != null;
    }

    private static void journal(Runnable undo) {
        if (!JOURNALS.isEmpty()) {
            JOURNALS.peek().add(undo);
        }
    }

    /** 事务开始：之后的写入记下撤销动作 */
    public static void beginTx() {
        JOURNALS.push(new ArrayList<>());
    }

    /** 事务结束：提交时丢掉撤销动作，回滚时倒序执行 */
    public static void endTx(boolean commit) {
        List<Runnable> undo = JOURNALS.isEmpty() ? Collections.emptyList() : JOURNALS.pop();
        if (!commit) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        }
    }

    /** 按主键读出对象，没有则为 null */
    public static DynamicObject load(DynamicObjectType type, Object id) {
        Map<String, Object> row = row(type.getName(), id);
        return row == null ? null : toObject(row, type);
    }

    /** 存储的行变成对象（引用仍是主键，取值时再读） */
    public static DynamicObject toObject(Map<String, Object> row, DynamicObjectType type) {
        DynamicObject o = new DynamicObject(type);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            DynamicProperty p = type.getProperty(e.getKey());
            if (p != null && p.isCollection() && e.getValue() instanceof List) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(e.getKey());
                for (Object r : (List<?>) e.getValue()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) r;
                    rows.add(toObject(m, p.getItemType()));
                }
            } else {
                o.getValues().put(e.getKey(), copy(e.getValue()));
            }
        }
        return o;
    }

    /** 对象变成存储的行：引用存主键，分录存行的列表 */
    public static Map<String, Object> toRow(DynamicObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    rows.add(toRow(r));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = key(v);
            } else {
                v = copy(v);
            }
            m.put(e.getKey(), v);
        }
        return m;
    }

    private static Object copy(Object v) {
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** 保存：没有主键的对象和分录行给新主键，分录行补 seq，再写入实体所在的库 */
    public static synchronized Object save(DynamicObject o) {
        String entity = o.getDataEntityType().getName();
        if (o.getDataEntityType().getParent() != null) {
            throw new IllegalArgumentException("an entry row cannot be saved alone: " + entity);
        }
        assignIds(o);
        put(entity, toRow(o));
        return o.getPkValue();
    }

    private static void assignIds(DynamicObject o) {
        if (key(o.getPkValue()) == null) {
            o.set("id", newId());
        }
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            if ("entry".equals(p.getKind()) || "subentry".equals(p.getKind())) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(p.getName());
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject r = rows.get(i);
                    if (Values.toLong(r.get("seq")) == 0L) {
                        r.set("seq", i + 1);
                    }
                    assignIds(r);
                }
            }
        }
    }
}
