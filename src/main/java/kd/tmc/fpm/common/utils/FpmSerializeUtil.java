/*
 * Thin wrappers over fastjson: serialize writes any object as JSON text, and deserializeList
 * parses a JSON array into a list of the given element type.
 */
package kd.tmc.fpm.common.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * JSON 序列化工具（fastjson）。
 */
public class FpmSerializeUtil {

    /**
     * 对象转为 JSON 文本。
     */
    public static String serialize(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * JSON 数组文本转为指定元素类型的列表。
     */
    public static <T> List<T> deserializeList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
