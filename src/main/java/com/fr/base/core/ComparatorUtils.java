package com.fr.base.core;

/**
 * 比较的工具.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * 表数据的列名是否相同: 数据库的列名不分大小写, 两个null也相同.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
    }
}
