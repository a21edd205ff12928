/*
 * Keeps the smallest input that converts to a number; ties keep the first seen, so 5.0 then 5.00
 * returns 5.0.
 */
package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * 最小的数字, 没有数字时为null.
 */
public class MinFunction extends DataFunction {
    private BigDecimal min;

    public void addData(Object data) {
        BigDecimal n = toNumber(data);
        if (n != null && (min == null || n.compareTo(min) < 0)) {
            min = n;
        }
    }

    public Object getResult() {
        return min;
    }

    public void reset() {
        min = null;
    }
}
