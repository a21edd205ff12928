/*
 * Lays out and paints a horizontal value axis and serializes its settings. setAxis copies the
 * range and tick spacing out of a ValueAxis, so later changes to that ValueAxis are not seen until
 * setAxis runs again. Bounds, origin and axisLength are set separately before drawing.
 * getPoint2DForSelf maps a value to a position along the axis, getTickLine builds a tick there,
 * and draw shifts the Graphics to the bounds' corner before the subclass's drawAxisGrid and
 * drawTicks. XML and equality go through the ValueAxis.
 */
package com.fr.chart.core.glyph;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * 值轴的图形: 在bounds内(以其左上角为原点)从origin起沿水平方向画长为axisLength的轴.
 * 最小值, 最大值和主次刻度间隔取自ValueAxis; 对数刻度时主次间隔都是底数.
 * XML: ValueAxis.
 */
public abstract class ValueAxisGlyph implements XMLable, Serializable {
    protected ValueAxis valueAxis;
    protected double minValue;
    protected double maxValue;
    /**
     * The spacing between main and minor ticks in axis values, not line lengths; getTickLine takes
     * its line length as a separate argument.
     */
    protected double tickLength;
    protected double smallTickLength;
    protected double axisLength;
    private double axisGridLength;
    /**
     * Non-null defaults let draw and toJSONObject run before layout sets them; origin starts at
     * (0, 0).
     */
    private Rectangle2D bounds = new Rectangle2D.Double();
    private Point2D origin = new Point2D.Double();

    public ValueAxisGlyph() {
        this(new ValueAxis());
    }

    public ValueAxisGlyph(Axis axis) {
        setAxis(axis);
    }

    /**
     * 设置坐标轴(ValueAxis), 并取出它的最小值, 最大值和刻度间隔.
     */
    public void setAxis(Axis axis) {
        // Any Axis that is not a ValueAxis makes this cast throw ClassCastException.
        valueAxis = (ValueAxis) axis;
        minValue = valueAxis.getMinValue();
        maxValue = valueAxis.getMaxValue();
        // On a log scale both spacings become the base, ignoring mainUnit and secUnit.
        tickLength = valueAxis.isLog() ? valueAxis.getLogBase() : valueAxis.getMainUnit();
        smallTickLength = valueAxis.isLog() ? valueAxis.getLogBase() : valueAxis.getSecUnit();
    }

    public Axis getAxis() {
        return valueAxis;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    public void setAxisLength(double axisLength) {
        this.axisLength = axisLength;
    }

    public double getAxisGridLength() {
        return axisGridLength;
    }

    public void setAxisGridLength(double axisGridLength) {
        this.axisGridLength = axisGridLength;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * 轴开始的值: 最小值; 对数刻度而最小值不大于0时为1.
     */
    public double getCrossValue() {
        // The log of zero or a negative number is undefined, so the log scale then starts at 1,
        // whose log is 0.
        return valueAxis.isLog() && minValue <= 0 ? 1 : minValue;
    }

    /**
     * 值在轴上的点, 线性或对数地从origin(开始值)到origin右边axisLength处(最大值).
     */
    public Point2D getPoint2DForSelf(double value) {
        // Linear example: min 0, max 100, axisLength 400, origin x 50. Value 25 gives ratio 0.25
        // and x 150. Log example: start 1, max 1000, value 10 gives ln 10 / ln 1000 = 1/3, so x is
        // about 183.3. Values outside the range give ratios below 0 or above 1 and land beyond the
        // axis ends.
        double ratio;
        if (valueAxis.isLog()) {
            double start = Math.log(getCrossValue());
            ratio = (Math.log(value) - start) / (Math.log(maxValue) - start);
        } else {
            ratio = (value - minValue) / (maxValue - minValue);
        }
        return new Point2D.Double(origin.getX() + axisLength * ratio, origin.getY());
    }

    /**
     * 值处长为length的刻度线: 向内(上), 向外(下)或穿过轴; TICK_MARK_NONE时为null.
     */
    protected Line2D getTickLine(double value, int length, int tickMarkType) {
        Point2D p = getPoint2DForSelf(value);
        // With length 6, CROSS spans y - 6 to y + 6, INSIDE spans y - 6 to y, and OUTSIDE spans y
        // to y + 6.
        double up = tickMarkType == Axis.TICK_MARK_INSIDE || tickMarkType == Axis.TICK_MARK_CROSS ? length : 0;
        double down = tickMarkType == Axis.TICK_MARK_OUTSIDE || tickMarkType == Axis.TICK_MARK_CROSS ? length : 0;
        if (up == 0 && down == 0) {
            return null;
        }
        return new Line2D.Double(p.getX(), p.getY() - up, p.getX(), p.getY() + down);
    }

    /**
     * 用stroke画刻度线, 颜色为画笔当前的颜色; 线为null时不画.
     */
    protected void drawTickLine(Graphics g, Line2D tick, Stroke stroke) {
        if (tick == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        // The old stroke is put back afterwards, so later drawing keeps the caller's stroke.
        g2d.setStroke(stroke);
        g2d.draw(tick);
        g2d.setStroke(oldStroke);
    }

    /**
     * 在bounds处画网格线(及底色), 再画刻度和标签.
     */
    public void draw(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // Subclasses draw in coordinates relative to the bounds' top-left corner, which origin
        // also uses. The reverse translate at the end restores the caller's coordinates.
        g2d.translate(bounds.getX(), bounds.getY());
        drawAxisGrid(g2d);
        // Restoring the paint after the grid lets the ticks start with the caller's paint instead
        // of a grid colour.
        g2d.setPaint(oldPaint);
        drawTicks(g2d);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    protected abstract void drawAxisGrid(Graphics g);

    public abstract void drawTicks(Graphics g);

    /**
     * JS中的坐标轴类型.
     */
    public abstract String getJSAxisType();

    public void readXML(XMLableReader reader) {
        // Reads only a ValueAxis child, and goes through setAxis so that the copied range and
        // spacing match the new axis.
        if (reader.isChildNode() && ValueAxis.XML_TAG.equals(reader.getTagName())) {
            setAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The glyph writes no tag of its own, so its XML is just the ValueAxis element.
        valueAxis.writeXML(writer);
    }

    public boolean equals(Object obj) {
        // Only the axis is compared; bounds, origin and lengths are ignored, so glyphs laid out
        // differently are still equal.
        return obj instanceof ValueAxisGlyph && Equals.equals(valueAxis, ((ValueAxisGlyph) obj).valueAxis);
    }

    public int hashCode() {
        return valueAxis == null ? 0 : valueAxis.hashCode();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("axisType", getJSAxisType());
        // Exports the raw minValue, not getCrossValue, so a log axis with a minimum of 0 reports
        // 0.
        jo.put("minValue", minValue).put("maxValue", maxValue).put("log", valueAxis.isLog());
        jo.put("tickLength", tickLength).put("smallTickLength", smallTickLength);
        jo.put("bounds", new JSONObject().put("x", bounds.getX()).put("y", bounds.getY())
                .put("width", bounds.getWidth()).put("height", bounds.getHeight()));
        return jo;
    }
}
