/*
 * Describes one summarized chart column: its column name, an optional display name and the
 * DataFunction that aggregates it, summing by default. Only the function's class is persisted in
 * XML, not its state. clone gives the copy its own function, and equality compares the function by
 * class only.
 */
package com.fr.data.core.define;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;

/**
 * 图表的汇总列: 列名, 显示的自定义名和汇总函数(默认求和).
 * XML: &lt;ChartSummaryColumn name="..." customName="..." function="函数类名"/&gt;
 */
public class ChartSummaryColumn implements XMLable, Cloneable {
    private String name;
    private String customName;
    /**
     * Starts as a sum function, so a column read without a function attribute still sums.
     */
    private DataFunction function = new SumFunction();

    public ChartSummaryColumn() {
    }

    public ChartSummaryColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCustomName() {
        return customName;
    }

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            customName = reader.getAttrAsString("customName", null);
            String className = reader.getAttrAsString("function", null);
            // A missing function attribute keeps the current function. An unusable class name
            // fails the whole read as a RuntimeException.
            if (className != null) {
                try {
                    function = DataXMLUtils.readXMLDataFunction(className);
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartSummaryColumn").attr("name", name).attr("customName", customName);
        // A null function writes no attribute, and reading that back leaves the default sum
        // function.
        if (function != null) {
            writer.attr("function", function.getClass().getName());
        }
        writer.end();
    }

    /**
     * 函数也被克隆, 两者的汇总互不影响.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, so the function has to be replaced with its own
        // clone here.
        ChartSummaryColumn column = (ChartSummaryColumn) super.clone();
        if (function != null) {
            column.function = (DataFunction) function.clone();
        }
        return column;
    }

    /**
     * 名字, 自定义名和函数的类相同时相等.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ChartSummaryColumn)) {
            return false;
        }
        ChartSummaryColumn c = (ChartSummaryColumn) o;
        // Two functions of the same class count as equal whatever their internal state.
        return Equals.equals(name, c.name) && Equals.equals(customName, c.customName)
                && (function == null ? c.function == null : c.function != null && function.getClass() == c.function.getClass());
    }

    public int hashCode() {
        // Only the name is hashed. Equal objects always share a name, so the hash stays consistent
        // with equals.
        return name == null ? 0 : name.hashCode();
    }
}
