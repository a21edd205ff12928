package com.fr.report.core;

import java.util.Arrays;

/**
 * 按序号存放的int值(列宽或行高), 没有设过的序号取默认值.
 */
public class DynamicValueList {
    private int defaultValue;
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
}
