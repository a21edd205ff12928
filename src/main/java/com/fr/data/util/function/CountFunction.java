/*
 * Counts every non-null input, number or not, so "x" and 0 each add one; reset returns to zero.
 */
package com.fr.data.util.function;

/**
 * 不为null的数据个数.
 */
public class CountFunction extends DataFunction {
    private int count = 0;

    public void addData(Object data) {
        if (data != null) {
            count++;
        }
    }

    public Object getResult() {
        return new Integer(count);
    }

    public void reset() {
        count = 0;
    }
}
