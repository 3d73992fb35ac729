/*
 * 平台的替身（stand-in）内部：读类路径上的 metadata/<名>.json，建实体类型。
 * 没有文件的实体当作只有 id 的单据，它的字段都是普通值。文件的键：name、caption、type（basedata | bill |
 * dynamic）、nameProperty、numberProperty、store（"log" 时记录在日志库）、fields（只写需要类型的字段：
 * long、integer、decimal、boolean、date、combo、basedata:<实体>、mulbasedata:<实体>，分录写成
 * {"type": "entry" | "subentry", "fields": {...}}）；表单宿主另读 plugins、listPlugins、operations、
 * rowOperations（列表上要选中行的操作）、controls、filterColumns、listFields。
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;

public final class Metadata {

    private static final JSONObject NONE = new JSONObject();
    private static final Map<String, JSONObject> RAW = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    /** 元数据 JSON 原文；没有文件时为 null */
    public static JSONObject raw(String name) {
        JSONObject j = RAW.computeIfAbsent(name, Metadata::read);
        return j == NONE ? null : j;
    }

    public static MainEntityType get(String name) {
        return TYPES.computeIfAbsent(name, Metadata::build);
    }

    /** 是否存放在日志库（LogORM）里 */
    public static boolean isLogStore(String name) {
        JSONObject j = raw(name);
        return j != null && "log".equals(j.getString("store"));
    }

    /** "bodysys_id" 这种（小写的）名字：类型 t 的引用字段 bodysys 的主键，给出引用字段名；不是时为 null */
    public static String refOfIdName(DynamicObjectType t, String name) {
        String ref = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        DynamicProperty p = ref == null ? null : t.getProperty(ref);
        return p != null && p.isReference() ? ref : null;
    }

    private static JSONObject read(String name) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream("metadata/" + name + ".json");
        if (in == null) {
            in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json");
        }
        if (in == null) {
            return NONE;
        }
        try (InputStream s = in) {
            return JSON.parseObject(new String(s.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metadata " + name, e);
        }
    }

    private static MainEntityType build(String name) {
        JSONObject j = raw(name);
        if (j == null) {
            j = NONE;
        }
        MainEntityType t = "basedata".equals(j.getString("type"))
                ? new BasedataEntityType(name, j.getString("nameProperty") == null ? "name" : j.getString("nameProperty"))
                : new MainEntityType(name);
        t.setDisplayName(new LocaleString(j.getString("caption") == null ? name : j.getString("caption")));
        JSONObject fields = j.getJSONObject("fields");
        if (fields == null || !fields.containsKey("id")) {
            t.registerProperty(new DynamicProperty("id", "long", null));
        }
        addFields(t, fields);
        return t;
    }

    private static void addFields(DynamicObjectType t, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            String kind = v instanceof JSONObject ? ((JSONObject) v).getString("type") : String.valueOf(v);
            int colon = kind.indexOf(':');
            String ref = colon > 0 ? kind.substring(colon + 1) : null;
            kind = colon > 0 ? kind.substring(0, colon) : kind;
            DynamicProperty p = new DynamicProperty(key, kind, ref);
            if ("entry".equals(kind) || "subentry".equals(kind)) {
                DynamicObjectType row = new DynamicObjectType(key);
                row.setParent(t);
                row.registerProperty(new DynamicProperty("id", "long", null));
                row.registerProperty(new DynamicProperty("seq", "integer", null));
                addFields(row, ((JSONObject) v).getJSONObject("fields"));
                p.setItemType(row);
            } else if ("mulbasedata".equals(kind)) {
                DynamicObjectType row = new DynamicObjectType(key);
                row.setParent(t);
                row.registerProperty(new DynamicProperty("fbasedataid", "basedata", ref));
                p.setItemType(row);
            }
            t.registerProperty(p);
        }
    }
}
