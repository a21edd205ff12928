/*
 * Renders a report page's cells as fixed-layout HTML tables, either as one table for the whole
 * page or as four absolutely positioned tables for a frozen page. Both paths go through
 * writeTable, which walks a column and row range, emits one col per column and one tr per row, and
 * asks CellHtmlWriter for each cell's td.
 */
package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import com.fr.report.CellElement;
import com.fr.report.ReportPage;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * 把报表页的格子写成HTML表格.
 */
public class HTMLWriter {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    private static final HTMLWriter INSTANCE = new HTMLWriter();

    public static HTMLWriter getInstance() {
        return INSTANCE;
    }

    /**
     * 整页格子的表格: 固定列宽行高, 每个格子一个td.
     * @param reportIndex 报表在模板中的序号, 写在表格的data-report属性上
     */
    public Tag writeJSReport(ReportPage page, int reportIndex, CellHtmlWriter cellHtmlWriter, Repository repo) {
        // The full range, columns 0 to getColumnCount and rows 0 to getRowCount, both exclusive at
        // the end.
        return writeTable(page, 0, page.getColumnCount(), 0, page.getRowCount(), reportIndex, cellHtmlWriter);
    }

    /**
     * 冻结的页: 冻结格fzcr左上的行列固定不动, 分成西北角, 北边, 西边和中间四个区, 各写一个表格,
     * 四个区的div放进resTag, 以冻结行列的宽高定位.
     */
    public void writeFrozenContentWithCenterCornerNW(Tag resTag, ReportPage page, ColumnRow fzcr, int reportIndex,
                                                    CellHtmlWriter cellHtmlWriter, Repository repo,
                                                    Tag centerRes, Tag cornerNWRes, Tag northRes, Tag westRes) {
        // Width and height of the frozen block are the left and top offsets of the panes to its
        // right and below.
        int width = ReportHelper.createColumnWidthList(page).getRangeValueFromZero(fzcr.column);
        int height = ReportHelper.createRowHeightList(page).getRangeValueFromZero(fzcr.row);
        int columnCount = page.getColumnCount();
        int rowCount = page.getRowCount();
        // Example with the freeze at column 2, row 3 on a 10-column, 20-row page: north-west
        // covers columns 0–1 and rows 0–2; north columns 2–9, rows 0–2; west columns 0–1, rows
        // 3–19; center columns 2–9, rows 3–19.
        pane(resTag, cornerNWRes.cls("frozen-north-west"), 0, 0,
                writeTable(page, 0, fzcr.column, 0, fzcr.row, reportIndex, cellHtmlWriter));
        pane(resTag, northRes.cls("frozen-north"), width, 0,
                writeTable(page, fzcr.column, columnCount, 0, fzcr.row, reportIndex, cellHtmlWriter));
        pane(resTag, westRes.cls("frozen-west"), 0, height,
                writeTable(page, 0, fzcr.column, fzcr.row, rowCount, reportIndex, cellHtmlWriter));
        pane(resTag, centerRes.cls("frozen-center"), width, height,
                writeTable(page, fzcr.column, columnCount, fzcr.row, rowCount, reportIndex, cellHtmlWriter));
    }

    private static void pane(Tag resTag, Tag pane, int left, int top, Tag table) {
        // Each pane is positioned absolutely in pixels, so the four tables sit edge to edge inside
        // resTag.
        resTag.sub(pane.css("position", "absolute").css("left", left + "px").css("top", top + "px").sub(table));
    }

    /**
     * 列c0到c1, 行r0到r1(都不含后者)的表格; 伸出范围的合并格子只写范围内的部分.
     */
    private Tag writeTable(ReportPage page, int c0, int c1, int r0, int r1, int reportIndex, CellHtmlWriter cellHtmlWriter) {
        DynamicValueList colw = ReportHelper.createColumnWidthList(page);
        DynamicValueList rowh = ReportHelper.createRowHeightList(page);
        Tag table = new Tag("table").cls("x-table").attr("data-report", String.valueOf(reportIndex))
                .attr("cellspacing", "0").attr("cellpadding", "0")
                .css("table-layout", "fixed").css("border-collapse", "collapse")
                .css("width", colw.getRangeValue(c0, c1) + "px");
        Tag colgroup = new Tag("colgroup");
        table.sub(colgroup);
        for (int c = c0; c < c1; c++) {
            colgroup.sub(new Tag("col").css("width", colw.get(c) + "px"));
        }
        for (int r = r0; r < r1; r++) {
            Tag tr = new Tag("tr").css("height", rowh.get(r) + "px");
            table.sub(tr);
            for (int c = c0; c < c1; c++) {
                CellElement ce = page.getCellElement(c, r);
                // Empty positions still get a td so the following cells stay in their columns.
                if (ce == null) {
                    tr.sub(new Tag("td"));
                } else if (c == Math.max(ce.getColumn(), c0) && r == Math.max(ce.getRow(), r0)) {
                    tr.sub(cellHtmlWriter.writeCell(ce, Math.min(ce.getColumn() + ce.getColumnSpan(), c1) - c,
                            Math.min(ce.getRow() + ce.getRowSpan(), r1) - r));
                }
            }
        }
        return table;
    }
}
