/*
 * 平台的替身（stand-in）：代替用户界面。一个人在页面上会看到的东西（提示、确认、打开的表单、下载、
 * 返回给父页面的数据、关闭、发布的消息）各打印一行，同时记下，供脚本和测试读取。
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

public final class Screen {

    private static final List<String> LINES = new ArrayList<>();

    private Screen() {
    }

    /**
     * 打印一行并记下
     */
    public static synchronized void show(String kind, Object text) {
        String line = "[" + kind + "] " + text;
        LINES.add(line);
        System.out.println(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
