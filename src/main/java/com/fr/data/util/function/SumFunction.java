/*
 * Adds inputs that convert to numbers in BigDecimal, so 0.1 plus 0.2 gives exactly 0.3; with none
 * the result is zero, not null.
 */
package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * 求和, 不是数字的数据不计.
 */
public class SumFunction extends DataFunction {
    private BigDecimal sum = BigDecimal.ZERO;

    public void addData(Object data) {
        BigDecimal n = toNumber(data);
        if (n != null) {
            sum = sum.add(n);
        }
    }

    public Object getResult() {
        return sum;
    }

    public void reset() {
        sum = BigDecimal.ZERO;
    }
}
