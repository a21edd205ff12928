/*
 * Holds a chart text font with its foreground colour, and reads, writes and compares it as a
 * TextAttr element containing one FRFont element. The default is 12-point plain Dialog in black.
 * readXML rebuilds the font from the FRFont child, using those name, style and size defaults for
 * any missing attribute.
 */
package com.fr.chart.condition;

import com.fr.base.FRFont;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

import java.awt.Color;
import java.awt.Font;

/**
 * 图表文字的属性: 字体和颜色.
 * XML: &lt;TextAttr&gt;&lt;FRFont name style size foreground(ARGB)/&gt;&lt;/TextAttr&gt;
 */
public class TextAttr implements XMLable {
    private FRFont frFont = FRFont.getInstance("Dialog", Font.PLAIN, 12, Color.black);

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
            // The foreground is a signed ARGB decimal, as in Axis. Without it the font has a null
            // foreground, which TextGlyph.drawLabel paints black.
            String fg = reader.getAttrAsString("foreground", null);
            frFont = FRFont.getInstance(reader.getAttrAsString("name", "Dialog"), reader.getAttrAsInt("style", Font.PLAIN),
                    reader.getAttrAsInt("size", 12), fg == null ? null : new Color(Integer.parseInt(fg), true));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TextAttr");
        // A null font gives an empty TextAttr element. Reading that back finds no FRFont child and
        // keeps the default font.
        if (frFont != null) {
            writer.startTAG("FRFont").attr("name", frFont.getName()).attr("style", frFont.getStyle())
                    .attr("size", frFont.getSize());
            if (frFont.getForeground() != null) {
                writer.attr("foreground", frFont.getForeground().getRGB());
            }
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof TextAttr && Equals.equals(frFont, ((TextAttr) obj).frFont);
    }

    public int hashCode() {
        return frFont == null ? 0 : frFont.hashCode();
    }
}
