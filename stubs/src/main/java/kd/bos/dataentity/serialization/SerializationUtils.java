/*
 * 平台的替身（stand-in）：序列化工具。JSON 用 fastjson（没有类型的数字里整数按 Long，与平台的长整型主键一致）；
 * Base64 的是 Java 序列化。
 */
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        T v = JSON.parseObject(json, clazz);
        return v instanceof List || v instanceof Map ? clazz.cast(longs(v)) : v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object longs(Object v) {
        if (v instanceof Integer) {
            return Long.valueOf((Integer) v);
        }
        if (v instanceof List) {
            List l = (List) v;
            l.replaceAll(SerializationUtils::longs);
        } else if (v instanceof Map) {
            ((Map) v).replaceAll((k, x) -> longs(x));
        }
        return v;
    }

    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String base64) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
