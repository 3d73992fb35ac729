/*
 * Static helpers that let tests read a stub list view's rows and filter columns as plain lists and
 * strings. They also return the last line written to the stub screen, so assertions can compare
 * simple values.
 */
package kd.tmc.fpm;

import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.stub.Screen;
import kd.bos.stub.host.FormView;
import kd.bos.stub.host.ListView;

/**
 * 测试共用：读列表的行和过滤列，以及屏幕上最后一行
 */
public final class Views {

    /**
     * Private so the class is only used through its static methods.
     */
    private Views() {
    }

    /** 列表行的 id，按列表的顺序 */
    public static List<Long> ids(ListView v) {
        return v.getListRows().stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    /** 列表行的 id，排好序，如 "[1, 2]" */
    public static String sortedIds(FormView v) {
        // Casts to ListView, so only list views may be passed; the TreeSet sorts ids ascending and
        // drops duplicates, so rows 102 and 101 print as "[101, 102]".
        return new TreeSet<>(ids((ListView) v)).toString();
    }

    /** 第 i 个过滤列：默认值与下拉项（值:名称） */
    public static String column(ListView v, int i) {
        CommonFilterColumn c = (CommonFilterColumn) v.getFilterColumns().get(i);
        // Joins default value and combo items with one space; a null default prints as "null",
        // giving for example "null []", and an empty one leaves a leading space.
        return c.getDefaultValue() + " " + c.getComboItems();
    }

    public static String lastLine() {
        List<String> lines = Screen.lines();
        // Throws IndexOutOfBoundsException when nothing has been written to the screen, because
        // size() - 1 is then -1.
        return lines.get(lines.size() - 1);
    }
}
