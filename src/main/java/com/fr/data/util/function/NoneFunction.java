/*
 * Keeps the first non-null input of any type; nulls before it are skipped because the field stays
 * null until then.
 */
package com.fr.data.util.function;

/**
 * 不汇总: 结果是第一个不为null的数据.
 */
public class NoneFunction extends DataFunction {
    private Object first;

    public void addData(Object data) {
        if (first == null) {
            first = data;
        }
    }

    public Object getResult() {
        return first;
    }

    public void reset() {
        first = null;
    }
}
