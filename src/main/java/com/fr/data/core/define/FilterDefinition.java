/*
 * Defines how chart data is picked from table data. Implementations can be cloned, serialized,
 * written as XML, and reset before being read again.
 */
package com.fr.data.core.define;

import com.fr.base.xml.XMLable;
import com.fr.data.ChartData;

import java.io.Serializable;

/**
 * 从表数据选取图表数据的定义.
 */
public interface FilterDefinition extends XMLable, Cloneable, Serializable {

    /**
     * 由定义的表数据生成图表数据, 不能生成时为null.
     */
    public ChartData createChartData();

    /**
     * 清空定义, 以便重新读入.
     */
    public void reset();

    public Object clone() throws CloneNotSupportedException;
}
