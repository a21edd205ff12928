/*
 * Reads and writes parameter lists and styles in report XML. Parameters are collected from
 * Parameter child tags into an array and written back under one Parameters tag. Styles use one
 * Style tag whose colours are stored as decimal ARGB integers.
 */
package com.fr.report.io.xml;

import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.parameter.Parameter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表xml读写的公用方法.
 */
public class ReportXMLUtils {

    private ReportXMLUtils() {
    }

    /**
     * 读取Parameters标签下的Parameter.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        // The list is final so that the anonymous reader can add to it. Duplicate names are kept,
        // in document order.
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    // A missing name or value attribute becomes null.
                    list.add(new Parameter(reader.getAttrAsString("name", null), reader.getAttrAsString("value", null)));
                }
            }
        });
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    public static void writeParameters(XMLPrintWriter writer, Parameter[] parameters) {
        // Null or empty input writes nothing, not even an empty Parameters tag.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            writer.startTAG("Parameter").attr("name", parameters[i].getName())
                    .attr("value", value == null ? null : value.toString()).end();
        }
        writer.end();
    }

    /**
     * 读取Style标签.
     */
    public static Style readFullStyle(XMLableReader reader) {
        // A missing background gives no fill, a missing width gives 0, and a missing border colour
        // falls back to a fixed default value.
        return new Style(readColor(reader.getAttrAsString("background", null)),
                reader.getAttrAsInt("borderWidth", 0),
                readColor(reader.getAttrAsString("borderColor", "-16777216")));
    }

    public static void writeStyle(XMLPrintWriter writer, Style style) {
        writer.startTAG("Style");
        if (style.getBackground() != null) {
            // getRGB includes the alpha bits, which readColor keeps when it reads them back.
            writer.attr("background", style.getBackground().getRGB());
        }
        writer.attr("borderWidth", style.getBorderWidth());
        if (style.getBorderColor() != null) {
            writer.attr("borderColor", style.getBorderColor().getRGB());
        }
        writer.end();
    }

    private static Color readColor(String rgb) {
        // The true flag keeps the alpha bits of the parsed integer. A non-numeric string throws
        // NumberFormatException.
        return rgb == null ? null : new Color(Integer.parseInt(rgb), true);
    }
}
