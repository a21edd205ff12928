/*
 * Adds a value range, tick units, a log scale, a display unit and an alert value to the inherited
 * axis settings, and reads, writes and compares them. writeXML wraps the inherited AxisAttr and
 * TextAttr in a ValueAxis tag, followed by ValueAxisAttr and, when set, one AlertValue element.
 * readXML passes each child to Axis first, then handles its own two tags. The alert value comes
 * back as a Formula, an FArray of strings or a plain string. getDivideUnit turns the display unit
 * into a divisor.
 */
package com.fr.chart.axis;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 值轴: 最小值, 最大值, 主次刻度单位, 对数刻度(底数), 显示单位和警戒值.
 * 警戒值可以是数值(文字), FArray(多个值)或Formula.
 * XML: &lt;ValueAxis&gt;AxisAttr, TextAttr, &lt;ValueAxisAttr .../&gt;,
 * &lt;AlertValue value="50"/&gt; | &lt;AlertValue formula="=..."/&gt; | &lt;AlertValue&gt;&lt;O value=".."/&gt;...&lt;/AlertValue&gt;&lt;/ValueAxis&gt;
 */
public class ValueAxis extends Axis {
    public static final String XML_TAG = "ValueAxis";

    /**
     * Parallel arrays: the name at index i maps to the value at index i, so both must keep the
     * same length and order.
     */
    private static final String[] UNIT_NAMES = {"Hundred", "Thousand", "Ten Thousand", "Million", "Hundred Million"};
    private static final double[] UNIT_VALUES = {1E2, 1E3, 1E4, 1E6, 1E8};

    private double minValue = 0;
    private double maxValue = 100;
    private double mainUnit = 10;
    private double secUnit = 2;
    private boolean log = false;
    private double logBase = 10;
    private String showUnit;
    /**
     * A Formula, an FArray or any other object; writeXML writes any other object through toString.
     */
    private Object alertValue;

    /**
     * 显示单位对应的除数: Hundred, Thousand, Ten Thousand, Million, Hundred Million, 或一个数字; 其余为1.
     */
    public static double getDivideUnit(String unit) {
        for (int i = 0; i < UNIT_NAMES.length; i++) {
            if (UNIT_NAMES[i].equals(unit)) {
                return UNIT_VALUES[i];
            }
        }
        Number n = Utils.string2Number(unit);
        return n == null || n.doubleValue() == 0 ? 1 : n.doubleValue();
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 主刻度单位(线性刻度), 要大于0.
     */
    public double getMainUnit() {
        return mainUnit;
    }

    /**
     * 次刻度单位(线性刻度), 要大于0.
     */
    public double getSecUnit() {
        return secUnit;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    /**
     * 对数刻度的底数, 刻度在它的各次幂上.
     */
    public double getLogBase() {
        return logBase;
    }

    /**
     * 显示单位, null时不用单位.
     */
    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public boolean hasAlertValue() {
        return alertValue != null;
    }

    public Object getAlertValue() {
        return alertValue;
    }

    public void setAlertValue(Object alertValue) {
        this.alertValue = alertValue;
    }

    public void readXML(XMLableReader reader) {
        // Calling super first lets Axis take its AxisAttr and TextAttr children. The tag names do
        // not overlap, so each child is handled once.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("ValueAxisAttr".equals(reader.getTagName())) {
                minValue = reader.getAttrAsDouble("minValue", minValue);
                maxValue = reader.getAttrAsDouble("maxValue", maxValue);
                mainUnit = reader.getAttrAsDouble("mainUnit", mainUnit);
                secUnit = reader.getAttrAsDouble("secUnit", secUnit);
                log = reader.getAttrAsBoolean("log", log);
                logBase = reader.getAttrAsDouble("logBase", logBase);
                // A missing showUnit reads as null and replaces the current unit.
                showUnit = reader.getAttrAsString("showUnit", null);
            } else if ("AlertValue".equals(reader.getTagName())) {
                // Collects the value attribute of each nested O element while the AlertValue body
                // is read.
                final List items = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                            items.add(reader.getAttrAsString("value", null));
                        }
                    }
                });
                // A formula attribute takes priority over value. The collected O values are used
                // only when neither attribute is present, even if there are none, so an AlertValue
                // element always leaves a non-null alert value.
                String formula = reader.getAttrAsString("formula", null);
                alertValue = formula != null ? new Formula(formula) : reader.getAttrAsString("value", null);
                if (alertValue == null) {
                    // The items are strings, or null for an O element without a value, so numbers
                    // written from an FArray come back as their String.valueOf text.
                    alertValue = new FArray(items.toArray());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("ValueAxisAttr").attr("minValue", minValue).attr("maxValue", maxValue)
                .attr("mainUnit", mainUnit).attr("secUnit", secUnit).attr("log", log).attr("logBase", logBase)
                .attr("showUnit", showUnit).end();
        // Formula is checked first, then FArray. Any other non-null value is written through
        // toString and reads back as a String, so a Double 50.0 returns as "50.0" and no longer
        // equals the original.
        if (alertValue instanceof Formula) {
            writer.startTAG("AlertValue").attr("formula", ((Formula) alertValue).getContent()).end();
        } else if (alertValue instanceof FArray) {
            writer.startTAG("AlertValue");
            FArray array = (FArray) alertValue;
            for (int i = 0; i < array.length(); i++) {
                writer.startTAG("O").attr("value", String.valueOf(array.elementAt(i))).end();
            }
            writer.end();
        } else if (alertValue != null) {
            writer.startTAG("AlertValue").attr("value", alertValue.toString()).end();
        }
        // Closes the ValueAxis tag opened at the top.
        writer.end();
    }

    /**
     * 公式警戒值按公式文本比较.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ValueAxis) || !super.equals(obj)) {
            return false;
        }
        ValueAxis a = (ValueAxis) obj;
        // Two formulas are compared by their toString text rather than Formula.equals; mixed types
        // fall through to Equals.equals.
        boolean alertEquals = alertValue instanceof Formula && a.alertValue instanceof Formula
                ? Equals.equals(alertValue.toString(), a.alertValue.toString()) : Equals.equals(alertValue, a.alertValue);
        return alertEquals && minValue == a.minValue && maxValue == a.maxValue && mainUnit == a.mainUnit
                && secUnit == a.secUnit && log == a.log && logBase == a.logBase && Equals.equals(showUnit, a.showUnit);
    }

    public int hashCode() {
        // maxValue is truncated to int. Both parts come from fields that equals compares, so equal
        // axes hash equally.
        return super.hashCode() + (int) maxValue;
    }
}
