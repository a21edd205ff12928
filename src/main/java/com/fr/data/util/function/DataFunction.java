/*
 * Base of the summary functions: addData updates subclass state, getResult reads it and reset
 * clears it. The field-by-field clone is enough because the numeric totals are immutable
 * BigDecimals replaced on each add.
 */
package com.fr.data.util.function;

import com.fr.util.Utils;

import java.math.BigDecimal;

/**
 * 汇总函数: 逐个加入数据, 取结果, 再reset后可以汇总下一组.
 * XML中以类名记录, 所以每个函数都有无参构造函数.
 */
public abstract class DataFunction implements Cloneable {

    public abstract void addData(Object data);

    public abstract Object getResult();

    public abstract void reset();

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 数字或能转为数字的文字, 其余为null.
     */
    protected static BigDecimal toNumber(Object data) {
        if (data instanceof BigDecimal) {
            return (BigDecimal) data;
        }
        // Other numbers go through toString, so a Double 0.1 becomes exactly 0.1; NaN or infinity
        // fail to parse and give null.
        Number n = data instanceof Number ? (Number) data : (data == null ? null : Utils.string2Number(data.toString()));
        try {
            return n == null ? null : new BigDecimal(n.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
