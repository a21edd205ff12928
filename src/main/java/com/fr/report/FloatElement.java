/*
 * Models a floating element anchored at a cell (column, row) and offset from that cell's top-left
 * corner. It carries a size, optional text, a style and an optional hyperlink group. readXML fills
 * the fields from one element: attributes first, then its Style and Hyperlink child tags. copyTo
 * re-anchors a shallow clone at another cell, and toTag renders the text as a div that fills its
 * box.
 */
package com.fr.report;

import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.js.NameJavaScript;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.web.Repository;

import java.awt.Dimension;

/**
 * 悬浮元素: 放在格子(column, row)左上角偏移(leftDistance, topDistance)像素处, 有大小, 文字, 样式和超链组.
 * xml: &lt;F c="列" r="行" left="偏移" top="偏移" width="宽" height="高" v="文字"&gt;
 * 子标签Style和Hyperlink(name, url, target).
 */
public class FloatElement implements XMLReadable, Cloneable {
    private int column;
    private int row;
    private int leftDistance;
    private int topDistance;
    /**
     * Starts as 0 by 0, so getSize is never null even before reading, and an element without width
     * or height attributes keeps zero size.
     */
    private Dimension size = new Dimension(0, 0);
    private String value;
    /**
     * Elements without a Style child keep the shared default style.
     */
    private Style style = Style.DEFAULT_STYLE;
    private NameJavaScriptGroup nameHyperlinkGroup;

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getLeftDistance() {
        return leftDistance;
    }

    public int getTopDistance() {
        return topDistance;
    }

    public Dimension getSize() {
        return size;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * 超链组, 没有时为null.
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    /**
     * 同一个悬浮元素放到另一个格子上.
     */
    public FloatElement copyTo(int column, int row) {
        // The class is Cloneable and does not override clone, so Object.clone makes a shallow
        // copy: the copy shares size, style and the hyperlink group with the original, and only
        // column and row differ.
        try {
            FloatElement fe = (FloatElement) clone();
            fe.column = column;
            fe.row = row;
            return fe;
        } catch (CloneNotSupportedException e) {
            // This only satisfies the checked exception, since Object.clone succeeds for a
            // Cloneable class.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 元素内容的标签: 占满外框的div, 内有文字.
     */
    public Tag toTag(Repository repo) {
        // The div is sized at 100% in both directions, so its position and pixel size must come
        // from whatever container the caller places it in.
        Tag tag = new Tag("div").cls("fe").css("width", "100%").css("height", "100%");
        // A null value leaves the div without a text node.
        if (value != null) {
            tag.text(value);
        }
        return tag;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            column = reader.getAttrAsInt("c", 0);
            row = reader.getAttrAsInt("r", 0);
            leftDistance = reader.getAttrAsInt("left", 0);
            topDistance = reader.getAttrAsInt("top", 0);
            // A missing width or height reads as 0 on that axis alone, for example width="120"
            // with no height gives 120 by 0.
            size = new Dimension(reader.getAttrAsInt("width", 0), reader.getAttrAsInt("height", 0));
            value = reader.getAttrAsString("v", null);
        } else if ("Style".equals(reader.getTagName())) {
            style = ReportXMLUtils.readFullStyle(reader);
        } else if ("Hyperlink".equals(reader.getTagName())) {
            // The group is created on the first Hyperlink tag, so it stays null when there are
            // none; each later tag appends in document order, with target defaulting to _blank.
            if (nameHyperlinkGroup == null) {
                nameHyperlinkGroup = new NameJavaScriptGroup();
            }
            nameHyperlinkGroup.addNameHyperlink(new NameJavaScript(reader.getAttrAsString("name", null),
                    reader.getAttrAsString("url", null), reader.getAttrAsString("target", "_blank")));
        }
    }
}
