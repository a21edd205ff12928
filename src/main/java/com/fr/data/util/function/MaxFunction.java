/*
 * Keeps the largest input that converts to a number; on a tie compareTo sees no difference, so 2.0
 * then 2.00 keeps 2.0.
 */
package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * 最大的数字, 没有数字时为null.
 */
public class MaxFunction extends DataFunction {
    private BigDecimal max;

    public void addData(Object data) {
        BigDecimal n = toNumber(data);
        if (n != null && (max == null || n.compareTo(max) > 0)) {
            max = n;
        }
    }

    public Object getResult() {
        return max;
    }

    public void reset() {
        max = null;
    }
}
