/*
 * Stores integers by index, such as column widths or row heights, in a growable array; any index
 * not yet stored reads as the default. set grows the array, insert and remove shift the stored
 * entries, and the range sums turn sizes into positions.
 */
package com.fr.report.core;

import java.util.Arrays;

/**
 * 按序号存放的int值(列宽或行高), 没有设过的序号取默认值.
 */
public class DynamicValueList implements Cloneable {
    private int defaultValue;
    /**
     * Starts empty, so every index reads the default until set is called.
     */
    private int[] values = new int[0];

    public DynamicValueList(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int get(int index) {
        return index < values.length ? values[index] : defaultValue;
    }

    public void set(int index, int value) {
        if (index >= values.length) {
            int old = values.length;
            // Grows to at least index + 1 and at least double the old length, and fills the new
            // slots with the default. Example: length 4 and set(9) give length 10.
            values = Arrays.copyOf(values, Math.max(index + 1, old * 2));
            Arrays.fill(values, old, values.length, defaultValue);
        }
        values[index] = value;
    }

    /**
     * 序号从from到to(不含to)的值之和.
     */
    public int getRangeValue(int from, int to) {
        int sum = 0;
        // Indexes past the stored array add the default; from >= to gives 0.
        for (int i = from; i < to; i++) {
            sum += get(i);
        }
        return sum;
    }

    /**
     * 序号0到to(不含to)的值之和, 即第to项开始的位置.
     */
    public int getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    /**
     * 在index处插入一个默认值, 后面的值后移.
     */
    public void insert(int index) {
        // An index at or past the stored length changes nothing, because every index there already
        // reads the default.
        if (index < values.length) {
            int[] n = new int[values.length + 1];
            System.arraycopy(values, 0, n, 0, index);
            n[index] = defaultValue;
            System.arraycopy(values, index, n, index + 1, values.length - index);
            values = n;
        }
    }

    /**
     * 去掉index处的值, 后面的值前移.
     */
    public void remove(int index) {
        if (index < values.length) {
            int[] n = new int[values.length - 1];
            System.arraycopy(values, 0, n, 0, index);
            System.arraycopy(values, index + 1, n, index, values.length - index - 1);
            values = n;
        }
    }

    public Object clone() {
        try {
            DynamicValueList list = (DynamicValueList) super.clone();
            // The array is copied, so set, insert and remove on the clone leave the original
            // unchanged.
            list.values = (int[]) values.clone();
            return list;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
