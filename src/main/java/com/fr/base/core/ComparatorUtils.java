/*
 * Null-safe equality checks: two nulls are equal, and a null and a non-null never are.
 */
package com.fr.base.core;

/**
 * 比较的工具.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * 两个对象是否相等, 都为null时也相等.
     */
    public static boolean equals(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * 表数据的列名是否相同: 数据库的列名不分大小写, 两个null也相同.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        // Example: "ID" and "id" match, while null and "" do not.
        return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
    }
}
