/*
 * Value object for background colour, border width and border colour, compared by all three
 * fields. DEFAULT_STYLE has no background, a zero-width border and a black border colour.
 */
package com.fr.base;

import java.awt.Color;

/**
 * 格子或悬浮元素的样式: 背景色和边框.
 */
public class Style {
    public static final Style DEFAULT_STYLE = new Style(null, 0, Color.black);

    private Color background;
    private int borderWidth;
    private Color borderColor;

    public Style(Color background, int borderWidth, Color borderColor) {
        this.background = background;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public Color getBackground() {
        return background;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Style)) {
            return false;
        }
        Style other = (Style) obj;
        return borderWidth == other.borderWidth && eq(background, other.background) && eq(borderColor, other.borderColor);
    }

    public int hashCode() {
        // borderColor is left out of the hash, which is allowed because equal styles still get
        // equal hashes. A null background counts as 0.
        return borderWidth + (background == null ? 0 : background.hashCode());
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
