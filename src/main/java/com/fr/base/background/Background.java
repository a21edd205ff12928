/*
 * Fills a Shape with a single Color.
 */
package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * 报表或元素的背景: 一种颜色.
 */
public class Background {
    private Color color;

    public Background(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    /**
     * 用背景色填满shape.
     */
    public void paint(Graphics2D g2d, Shape shape) {
        // The Graphics2D keeps this paint after the call, so callers that draw afterwards must set
        // their own paint.
        g2d.setPaint(color);
        g2d.fill(shape);
    }
}
