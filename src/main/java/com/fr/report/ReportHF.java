/*
 * Holds a header or footer as an ordered list of elements. readXML appends one element per
 * recognised child tag. paint then lays the elements out like text: left to right from the
 * rectangle's top-left corner, with each NewLine element starting a new line below the tallest
 * element of the line before.
 */
package com.fr.report;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.NewLineHFElement;
import com.fr.report.core.headerfooter.NumberOfPageHFElement;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.core.headerfooter.TimeHFElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * 页眉或页脚: 一串元素, 从左到右画, NewLine换行.
 * xml: 子标签Text(text), Formula(formula), PageNumber, NumberOfPage, Date(format), Time(format),
 * Image(文字为base64的图片), NewLine.
 */
public class ReportHF implements XMLReadable {
    /**
     * One font shared by every paint call; the elements draw with whatever font is set on the
     * graphics when their paint is called.
     */
    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Paint order is insertion order, which for loaded data is the order of the child tags.
     */
    private List elements = new ArrayList();

    public void addHFElement(HFElement element) {
        elements.add(element);
    }

    /**
     * 在rect里画出各元素, 文字为黑色.
     * @param width 区域的宽
     * @param height 区域的高
     * @param designing 设计时, 另画出区域的灰色边框
     */
    public void paint(Graphics2D g2d, Rectangle2D rect, int width, int height, int currentPageNumber, int totalPages, boolean designing) {
        Shape oldClip = g2d.getClip();
        // Graphics2D.clip intersects with any clip already set, so nothing is drawn outside rect;
        // the old clip is restored at the end.
        g2d.clip(rect);
        g2d.setPaint(Color.black);
        g2d.setFont(FONT);
        // The pen position is truncated to whole pixels.
        int x = (int) rect.getX();
        int y = (int) rect.getY();
        int lineHeight = 0;
        for (int i = 0; i < elements.size(); i++) {
            HFElement element = (HFElement) elements.get(i);
            // A NewLine moves down by the tallest element on the line just finished. For example,
            // elements 12 and 20 pixels high followed by a NewLine give y plus 20. Two NewLines in
            // a row add 0, so an empty line takes no height.
            if (element instanceof NewLineHFElement) {
                x = (int) rect.getX();
                y += lineHeight;
                lineHeight = 0;
                continue;
            }
            // Each element draws at the pen position and returns its size; the width moves the pen
            // right.
            Dimension size = element.paint(g2d, x, y, currentPageNumber, totalPages);
            x += size.width;
            lineHeight = Math.max(lineHeight, size.height);
        }
        if (designing) {
            g2d.setPaint(Color.lightGray);
            // Drawn with width - 1 and height - 1, so the right and bottom edges fall inside the
            // area while the clip is still in force.
            g2d.drawRect((int) rect.getX(), (int) rect.getY(), width - 1, height - 1);
        }
        g2d.setClip(oldClip);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The header or footer tag's own attributes carry nothing.
            return;
        }
        String tagName = reader.getTagName();
        // Unrecognised child tags are skipped.
        if ("Text".equals(tagName)) {
            addHFElement(new TextHFElement(reader.getAttrAsString("text", "")));
        } else if ("Formula".equals(tagName)) {
            addHFElement(new FormulaHFElement(reader.getAttrAsString("formula", "")));
        } else if ("PageNumber".equals(tagName)) {
            addHFElement(new PageNumberHFElement());
        } else if ("NumberOfPage".equals(tagName)) {
            addHFElement(new NumberOfPageHFElement());
        } else if ("Date".equals(tagName)) {
            addHFElement(new DateHFElement(reader.getAttrAsString("format", "yyyy-MM-dd")));
        } else if ("Time".equals(tagName)) {
            addHFElement(new TimeHFElement(reader.getAttrAsString("format", "HH:mm:ss")));
        } else if ("Image".equals(tagName)) {
            // The MIME decoder tolerates line breaks inside the base64 text, and trim removes
            // whitespace around it; text that is not valid base64 makes decode throw
            // IllegalArgumentException.
            addHFElement(new ImageHFElement(Base64.getMimeDecoder().decode(reader.getElementValue().trim())));
        } else if ("NewLine".equals(tagName)) {
            addHFElement(new NewLineHFElement());
        }
    }
}
