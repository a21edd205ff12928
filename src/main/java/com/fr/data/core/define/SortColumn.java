/*
 * Pairs a column name with an optional SortOrder. A null order keeps the original row order.
 */
package com.fr.data.core.define;

import com.fr.data.util.SortOrder;

/**
 * 一个列名和它的排序方式(null时保持原顺序).
 */
public class SortColumn implements Cloneable {
    private String name;
    private SortOrder sortOrder;

    public SortColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * This is a shallow copy, so the clone shares the same SortOrder instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
