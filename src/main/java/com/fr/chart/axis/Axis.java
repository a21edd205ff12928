/*
 * Holds an axis's label, tick mark and grid line settings, and reads, writes and compares them.
 * readXML handles the AxisAttr and TextAttr children. Attributes missing from AxisAttr keep their
 * current values, except format and the two grid colours, which become null. writeXML emits
 * AxisAttr then TextAttr with no tag of its own around them, so a subclass wraps them, as
 * ValueAxis does. hashCode draws only on fields that equals also compares.
 */
package com.fr.chart.axis;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.condition.TextAttr;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * 坐标轴: 标签(格式, 文字属性, 位置, 是否全部显示), 主次刻度线(样式, 长度, 粗细)和主次网格线(线型, 颜色).
 * XML(写在子类的标签内): &lt;AxisAttr .../&gt; 和 TextAttr; 颜色为ARGB整数.
 */
public class Axis implements XMLable {
    /**
     * ValueAxisGlyph.getTickLine draws INSIDE as a line upward, OUTSIDE as a line downward and
     * CROSS in both directions; NONE or any other value gives no tick.
     */
    public static final int TICK_MARK_NONE = 0;
    public static final int TICK_MARK_INSIDE = 1;
    public static final int TICK_MARK_OUTSIDE = 2;
    public static final int TICK_MARK_CROSS = 3;

    public static final int LABEL_NONE = 0;
    public static final int LABEL_BELOW = 1;
    public static final int LABEL_ABOVE = 2;

    /**
     * readXML always rebuilds this as a DecimalFormat from the stored pattern, or null when no
     * pattern was written.
     */
    private Format format;
    /**
     * Null until set or read. While null, writeXML writes no TextAttr, and equals treats two nulls
     * as equal.
     */
    private TextAttr textAttr;
    private int labelNumber = 0;
    private int axisLabelPosition = LABEL_BELOW;
    private int tickMarkType = TICK_MARK_OUTSIDE;
    private int tickLength = 6;
    private int secTickMarkType = TICK_MARK_OUTSIDE;
    private int secTickLength = 3;
    /**
     * Written as floats and read back through getAttrAsDouble, then narrowed to float again.
     */
    private float mainStroke = 1;
    private float secStroke = 1;
    /**
     * By default both grid styles are 0; the gray and light gray colours only take effect once a
     * style is set.
     */
    private int mainGridStyle = 0;
    private Color mainGridColor = Color.gray;
    private int secondGridStyle = 0;
    private Color secondGridColor = Color.lightGray;

    /**
     * 标签的格式, null时直接显示数值.
     */
    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * 0时去掉与前面的标签重叠的标签, 否则显示全部标签.
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    /**
     * 标签的位置: LABEL_NONE, LABEL_BELOW, LABEL_ABOVE(3也在上方).
     */
    public int getAxisLabelPosition() {
        return axisLabelPosition;
    }

    public void setAxisLabelPosition(int axisLabelPosition) {
        this.axisLabelPosition = axisLabelPosition;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public int getTickLength() {
        return tickLength;
    }

    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    public int getSecTickLength() {
        return secTickLength;
    }

    public float getMainStroke() {
        return mainStroke;
    }

    public float getSecStroke() {
        return secStroke;
    }

    /**
     * 主网格线的线型(GraphHelper.getStroke), 0时不画.
     */
    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    /**
     * 次网格线的线型, 0时不画.
     */
    public int getSecondGridStyle() {
        return secondGridStyle;
    }

    public void setSecondGridStyle(int secondGridStyle) {
        this.secondGridStyle = secondGridStyle;
    }

    public Color getSecondGridColor() {
        return secondGridColor;
    }

    public void setSecondGridColor(Color secondGridColor) {
        this.secondGridColor = secondGridColor;
    }

    public void readXML(XMLableReader reader) {
        // Called for each child of the enclosing element. Only AxisAttr and TextAttr are handled
        // here and other tags are ignored, so a subclass can call this first and then read its own
        // children.
        if (reader.isChildNode()) {
            if ("AxisAttr".equals(reader.getTagName())) {
                String pattern = reader.getAttrAsString("format", null);
                // An absent pattern clears any current format instead of keeping it, unlike the
                // numeric attributes, which fall back to their current values.
                format = pattern == null ? null : new DecimalFormat(pattern);
                labelNumber = reader.getAttrAsInt("labelNumber", labelNumber);
                axisLabelPosition = reader.getAttrAsInt("labelPosition", axisLabelPosition);
                tickMarkType = reader.getAttrAsInt("tickMarkType", tickMarkType);
                tickLength = reader.getAttrAsInt("tickLength", tickLength);
                secTickMarkType = reader.getAttrAsInt("secTickMarkType", secTickMarkType);
                secTickLength = reader.getAttrAsInt("secTickLength", secTickLength);
                mainStroke = (float) reader.getAttrAsDouble("mainStroke", mainStroke);
                secStroke = (float) reader.getAttrAsDouble("secStroke", secStroke);
                mainGridStyle = reader.getAttrAsInt("mainGridStyle", mainGridStyle);
                // A missing colour attribute yields null, not the gray default, so an axis saved
                // without grid colours reads back with null colours.
                mainGridColor = readColor(reader, "mainGridColor");
                secondGridStyle = reader.getAttrAsInt("secondGridStyle", secondGridStyle);
                secondGridColor = readColor(reader, "secondGridColor");
            } else if ("TextAttr".equals(reader.getTagName())) {
                textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            }
        }
    }

    /**
     * Colours are stored as the signed decimal of getRGB, with alpha in the high byte; opaque red
     * is -65536. Parsing with hasalpha set to true restores the alpha. A non-integer value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static Color readColor(XMLableReader reader, String name) {
        String rgb = reader.getAttrAsString(name, null);
        return rgb == null ? null : new Color(Integer.parseInt(rgb), true);
    }

    /**
     * 只有DecimalFormat的格式被写出.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("AxisAttr");
        if (format instanceof DecimalFormat) {
            writer.attr("format", ((DecimalFormat) format).toPattern());
        }
        writer.attr("labelNumber", labelNumber).attr("labelPosition", axisLabelPosition)
                .attr("tickMarkType", tickMarkType).attr("tickLength", tickLength)
                .attr("secTickMarkType", secTickMarkType).attr("secTickLength", secTickLength)
                .attr("mainStroke", mainStroke).attr("secStroke", secStroke)
                .attr("mainGridStyle", mainGridStyle).attr("secondGridStyle", secondGridStyle);
        // Null colours are left out, and readColor turns the missing attribute back into null.
        if (mainGridColor != null) {
            writer.attr("mainGridColor", mainGridColor.getRGB());
        }
        if (secondGridColor != null) {
            writer.attr("secondGridColor", secondGridColor.getRGB());
        }
        writer.end();
        // TextAttr is written as a sibling after AxisAttr, inside whatever tag the caller has
        // opened.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Axis)) {
            return false;
        }
        Axis a = (Axis) obj;
        // Equals.equals lets any of the object fields be null on either side. Strokes are compared
        // as floats with ==.
        return Equals.equals(format, a.format) && Equals.equals(textAttr, a.textAttr) && labelNumber == a.labelNumber
                && axisLabelPosition == a.axisLabelPosition && tickMarkType == a.tickMarkType
                && tickLength == a.tickLength && secTickMarkType == a.secTickMarkType
                && secTickLength == a.secTickLength && mainStroke == a.mainStroke && secStroke == a.secStroke
                && mainGridStyle == a.mainGridStyle && Equals.equals(mainGridColor, a.mainGridColor)
                && secondGridStyle == a.secondGridStyle && Equals.equals(secondGridColor, a.secondGridColor);
    }

    public int hashCode() {
        // Uses only tickLength and mainGridStyle, both compared in equals, so equal axes get equal
        // hashes.
        return tickLength + 31 * mainGridStyle;
    }
}
