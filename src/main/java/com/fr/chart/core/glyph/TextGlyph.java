/*
 * Measures and draws one line of text in a TextAttr's font. An instance keeps text, attribute and
 * bounds, and draw hands them to the static drawLabel, which other code can also call directly.
 * calculateTextDimension measures against a fixed FontRenderContext rather than the Graphics that
 * paints.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.chart.condition.TextAttr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 一段文字, 以其文字属性画在区域的左上角.
 */
public class TextGlyph {
    /**
     * Identity transform, with antialiasing and fractional metrics on. Sizes measured with it can
     * differ slightly from text drawn through a Graphics with other hints.
     */
    private static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);

    private String text;
    private TextAttr textAttr;
    private Rectangle2D bounds;

    /**
     * @param text 文字
     * @param textAttr 文字属性, null时用默认属性
     */
    public TextGlyph(String text, TextAttr textAttr) {
        this.text = text;
        // A null attribute is replaced here, so draw never passes a null TextAttr to drawLabel.
        this.textAttr = textAttr == null ? new TextAttr() : textAttr;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public void draw(Graphics g) {
        drawLabel(g, text, textAttr, bounds);
    }

    /**
     * 文字以该属性的字体显示时的大小.
     */
    public static Dimension2D calculateTextDimension(String text, TextAttr textAttr) {
        Rectangle2D r = textAttr.getFRFont().getStringBounds(text, FRC);
        // Both sides are rounded up, so a width of 41.2 becomes 42.
        return new Dimension((int) Math.ceil(r.getWidth()), (int) Math.ceil(r.getHeight()));
    }

    /**
     * 把文字画在区域的左上角, 颜色为字体的前景色(没有时为黑色); 区域为null时不画.
     */
    public static void drawLabel(Graphics g, String text, TextAttr textAttr, Rectangle2D rect) {
        if (rect == null || text == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        java.awt.Font oldFont = g2d.getFont();
        FRFont font = textAttr.getFRFont();
        g2d.setFont(font);
        g2d.setPaint(font.getForeground() == null ? Color.black : font.getForeground());
        // drawString places the baseline at y; adding the ascent puts the top of the text on the
        // rectangle's top edge. The rectangle's width and height are not used, and the text is not
        // clipped.
        g2d.drawString(text, (float) rect.getX(), (float) rect.getY() + g2d.getFontMetrics().getAscent());
        // Restoring the font and paint leaves the caller's Graphics as it was.
        g2d.setFont(oldFont);
        g2d.setPaint(oldPaint);
    }
}
