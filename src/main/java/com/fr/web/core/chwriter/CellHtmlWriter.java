/*
 * Builds the td for one cell: span attributes, background color and border from the cell's style,
 * and the value as text.
 */
package com.fr.web.core.chwriter;

import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.report.CellElement;
import com.fr.web.core.HTMLWriterUtils;

/**
 * 把一个格子写成表格的td: 合并, 样式(背景色, 边框)和值的文字.
 */
public class CellHtmlWriter {

    /**
     * @param columnSpan td合并的列数
     * @param rowSpan td合并的行数
     */
    public Tag writeCell(CellElement cell, int columnSpan, int rowSpan) {
        Tag td = new Tag("td");
        // Spans of 1 are omitted since that is the td default.
        if (columnSpan > 1) {
            td.attr("colspan", String.valueOf(columnSpan));
        }
        if (rowSpan > 1) {
            td.attr("rowspan", String.valueOf(rowSpan));
        }
        Style style = cell.getStyle();
        if (style.getBackground() != null) {
            td.css("background-color", HTMLWriterUtils.toCss(style.getBackground()));
        }
        // A border is written only when the width is positive and a color is set, for example "2px
        // solid #ff0000".
        if (style.getBorderWidth() > 0 && style.getBorderColor() != null) {
            td.css("border", style.getBorderWidth() + "px solid " + HTMLWriterUtils.toCss(style.getBorderColor()));
        }
        if (cell.getValue() != null) {
            // A cell without a value gives an empty td.
            td.text(cell.getValue().toString());
        }
        return td;
    }
}
