/*
 * Paints a style at the graphics origin: a filled rectangle for the background and an outline for
 * the border. Each is skipped when the style or its colour is missing.
 */
package com.fr.report.core;

import com.fr.base.Style;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

/**
 * 按样式画背景和边框.
 */
public class PaintUtils {
    private PaintUtils() {
    }

    /**
     * 用样式的背景色填满(0, 0, width, height), 没有背景色时不画.
     */
    public static void paintBackground(Graphics2D g2d, Style style, int width, int height) {
        if (style != null && style.getBackground() != null) {
            g2d.setPaint(style.getBackground());
            g2d.fillRect(0, 0, width, height);
        }
    }

    /**
     * 沿(0, 0, width, height)画样式的边框, 边框宽为0时不画.
     */
    public static void paintBorder(Graphics2D g2d, Style style, int width, int height) {
        if (style != null && style.getBorderWidth() > 0 && style.getBorderColor() != null) {
            g2d.setPaint(style.getBorderColor());
            // The stroke width follows the style's border width. Both the stroke and the paint
            // stay set on g2d after the call.
            g2d.setStroke(new BasicStroke(style.getBorderWidth()));
            g2d.drawRect(0, 0, width, height);
        }
    }
}
