/*
 * Base class for header and footer items. paint draws getText at a point and returns its size;
 * subclasses override getText, or override paint for items that are not text.
 */
package com.fr.report.core.headerfooter;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * 页眉页脚的一个元素. 默认画出getText的文字.
 */
public abstract class HFElement {

    /**
     * 以(x, y)为左上角画出元素.
     * @return 元素占的大小
     */
    public Dimension paint(Graphics2D g2d, int x, int y, int currentPageNumber, int totalPages) {
        String text = getText(currentPageNumber, totalPages);
        FontMetrics fm = g2d.getFontMetrics();
        // The ascent is added because drawString takes the baseline, while y is the top edge.
        g2d.drawString(text, x, y + fm.getAscent());
        // The height is the font's full line height, not the ascent alone.
        return new Dimension(fm.stringWidth(text), fm.getHeight());
    }

    /**
     * 元素在某页上的文字.
     */
    protected String getText(int currentPageNumber, int totalPages) {
        return "";
    }
}
