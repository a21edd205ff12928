/*
 * A Font that also carries a foreground Color. Instances come only from getInstance, and equality
 * requires matching Font attributes plus an equal foreground.
 */
package com.fr.base;

import com.fr.chart.base.equals.Equals;

import java.awt.Color;
import java.awt.Font;

/**
 * 带前景色的字体.
 */
public class FRFont extends Font {
    private Color foreground;

    private FRFont(String name, int style, int size, Color foreground) {
        super(name, style, size);
        this.foreground = foreground;
    }

    /**
     * @param name 字体名
     * @param style Font的样式, 不是PLAIN, BOLD, ITALIC的组合时为PLAIN
     * @param size 字号
     * @param foreground 颜色
     */
    public static FRFont getInstance(String name, int style, int size, Color foreground) {
        // Each call builds a new object; nothing is cached.
        return new FRFont(name, style, size, foreground);
    }

    public Color getForeground() {
        return foreground;
    }

    public boolean equals(Object obj) {
        return obj instanceof FRFont && super.equals(obj) && Equals.equals(foreground, ((FRFont) obj).foreground);
    }

    public int hashCode() {
        // Reusing Font's hash keeps equal fonts equal-hashed. Fonts that differ only in colour
        // simply collide.
        return super.hashCode();
    }
}
