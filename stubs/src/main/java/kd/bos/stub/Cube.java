/*
 * 平台的替身（stand-in）：多维数据库（cube）。只保存同步给它的维度成员，按cube编码分开存放，供脚本和测试读取。
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Cube {

    private static final Map<String, List<Map<String, Object>>> MEMBERS = new LinkedHashMap<>();

    private Cube() {
    }

    /**
     * 保存成员到一个cube；cube编码为空时拒绝
     */
    public static synchronized void saveMembers(String cube, List<Map<String, Object>> members) {
        if (cube == null || cube.isEmpty()) {
            throw new IllegalArgumentException("cube number is empty");
        }
        MEMBERS.computeIfAbsent(cube, k -> new ArrayList<>()).addAll(members);
    }

    /**
     * 一个cube里的成员
     */
    public static synchronized List<Map<String, Object>> members(String cube) {
        return new ArrayList<>(MEMBERS.getOrDefault(cube, Collections.emptyList()));
    }

    public static synchronized void clear() {
        MEMBERS.clear();
    }
}
