/*
 * Compares two references where either may be null: two nulls are equal, and otherwise the first
 * object's equals decides.
 */
package com.fr.chart.base.equals;

/**
 * 可以为null的对象的相等比较.
 */
public class Equals {

    private Equals() {
    }

    public static boolean equals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
