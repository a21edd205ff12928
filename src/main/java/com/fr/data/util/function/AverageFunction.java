/*
 * Averages only inputs that convert to numbers, summing in BigDecimal and dividing as double at
 * the end: 1, 2 and "x" give 3 / 2 = 1.5, and no numbers give 0.0.
 */
package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * 数字的平均值, 没有数字时为0.
 */
public class AverageFunction extends DataFunction {
    private BigDecimal sum = BigDecimal.ZERO;
    private int count = 0;

    public void addData(Object data) {
        BigDecimal n = toNumber(data);
        if (n != null) {
            sum = sum.add(n);
            count++;
        }
    }

    public Object getResult() {
        return new Double(count == 0 ? 0 : sum.doubleValue() / count);
    }

    public void reset() {
        sum = BigDecimal.ZERO;
        count = 0;
    }
}
