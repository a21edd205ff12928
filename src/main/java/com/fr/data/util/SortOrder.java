/*
 * Holds one sort mode as an int: 0 original, 1 ascending, 2 descending; any other int is stored
 * unchecked.
 */
package com.fr.data.util;

/**
 * 排序方式: 原顺序, 升序或降序.
 */
public class SortOrder {
    public static final int ORIGINAL = 0;
    public static final int ASC = 1;
    public static final int DESC = 2;

    private int order;

    public SortOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
