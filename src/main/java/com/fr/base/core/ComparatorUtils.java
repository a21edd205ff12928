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
}
