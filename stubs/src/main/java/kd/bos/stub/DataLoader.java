/*
 * 平台的替身（stand-in）内部：把样例数据装进替身存储。JSON 为 {实体: [记录...]}；引用写主键，分录写行的列表，
 * 多选引用写主键的列表；值按元数据的字段类型转换（日期写 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss"）。
 * 没有 id 的记录和分录行得到新主键。参数是文件路径或类路径上的资源名。
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class DataLoader {

    private DataLoader() {
    }

    public static void load(String pathOrResource) {
        JSONObject data = JSON.parseObject(read(pathOrResource), Feature.OrderedField);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String entity = e.getKey();
            DynamicObjectType type = Metadata.get(entity);
            for (Object rec : (JSONArray) e.getValue()) {
                DataStore.put(entity, record((JSONObject) rec, type, true));
            }
        }
    }

    private static String read(String src) {
        try {
            Path p = Paths.get(src);
            if (Files.exists(p)) {
                return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            }
            InputStream in = DataLoader.class.getClassLoader().getResourceAsStream(src.startsWith("/") ? src.substring(1) : src);
            if (in == null) {
                throw new IllegalArgumentException("no data file or resource: " + src);
            }
            try (InputStream s = in) {
                return new String(s.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read " + src, ex);
        }
    }

    private static Map<String, Object> record(JSONObject rec, DynamicObjectType type, boolean needId) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            String name = e.getKey().toLowerCase(Locale.ROOT);
            Object v = e.getValue();
            DynamicProperty p = type.getProperty(name);
            if (p == null) {
                row.put(name, v instanceof Integer ? Long.valueOf((Integer) v) : v);
            } else if (p.isCollection()) {
                List<Map<String, Object>> rows = new ArrayList<>();
                boolean multi = "mulbasedata".equals(p.getKind());
                for (Object r : (JSONArray) v) {
                    if (r instanceof JSONObject) {
                        rows.add(record((JSONObject) r, p.getItemType(), !multi));
                    } else {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("fbasedataid", DataStore.key(r));
                        rows.add(m);
                    }
                    if (!multi && rows.get(rows.size() - 1).get("seq") == null) {
                        rows.get(rows.size() - 1).put("seq", rows.size());
                    }
                }
                row.put(name, rows);
            } else if (p.isReference()) {
                row.put(name, DataStore.key(v));
            } else {
                row.put(name, Values.convert(p.getKind(), v));
            }
        }
        if (needId && DataStore.key(row.get("id")) == null) {
            row.put("id", DataStore.newId());
        }
        return row;
    }
}
