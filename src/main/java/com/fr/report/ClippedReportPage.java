/*
 * Builds one page out of a result report. The column and row ranges are flattened into index
 * arrays that map page positions to report positions, and widths and heights are copied through
 * those arrays. Each report cell is cut into one page cell per block of consecutive page columns
 * and rows it falls in. Floating elements go to the first page position of their report column and
 * row, and are left out when either is not on the page.
 */
package com.fr.report;

import com.fr.base.core.FT;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 从报表中剪出的一页: 依次取出各列区间和各行区间(FT, 不含to), 排成页上的列和行.
 * 报表的格子在页上连续的部分成为页上的格子(被分页截断的合并格子只留在页上的部分),
 * 悬浮元素跟随它所在的格子.
 */
public class ClippedReportPage extends ReportPage {
    private int reportIndex;
    private int verticalPageIndex;
    private int horizontalPageIndex;
    // 页上第i列(行)对应的报表列(行)
    private int[] columns;
    private int[] rows;

    /**
     * @param reportIndex 报表在模板中的序号, 从1开始
     * @param verticalPageIndex 第几个列区(纵向的一条), 从1开始
     * @param horizontalPageIndex 第几个行区, 从1开始
     */
    public ClippedReportPage(ResultReport report, int reportIndex, PaperSetting setting,
                             FT[] rowFTs, FT[] columnFTs, int verticalPageIndex, int horizontalPageIndex) {
        super(ReportUtils.getReportSettings(report), setting);
        this.reportIndex = reportIndex;
        this.verticalPageIndex = verticalPageIndex;
        this.horizontalPageIndex = horizontalPageIndex;
        // For column ranges [0,3) and [5,7), columns becomes {0, 1, 2, 5, 6}, so page column 3
        // shows report column 5.
        this.columns = toIndices(columnFTs);
        this.rows = toIndices(rowFTs);
        // Page position i gets the width or height of report index indices[i].
        copyValues(ReportHelper.getColumnWidthList(report), getColumnWidthList(), columns);
        copyValues(ReportHelper.getRowHeightList(report), getRowHeightList(), rows);

        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // A cell at report column 1 spanning 5 columns covers report columns 1 to 5; with the
            // columns above, its runs are {1, 2} and {3, 1}, giving two pieces.
            List columnRuns = runs(columns, ce.getColumn(), ce.getColumn() + ce.getColumnSpan());
            List rowRuns = runs(rows, ce.getRow(), ce.getRow() + ce.getRowSpan());
            for (int i = 0; i < columnRuns.size(); i++) {
                int[] c = (int[]) columnRuns.get(i);
                for (int j = 0; j < rowRuns.size(); j++) {
                    int[] r = (int[]) rowRuns.get(j);
                    // Pieces keep only the value and style; expand and page attributes are not
                    // carried onto the page.
                    CellElement piece = new CellElement(c[0], r[0], c[1], r[1], ce.getValue());
                    piece.setStyle(ce.getStyle());
                    addCellElement(piece);
                }
            }
        }
        it = report.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            int column = indexOf(columns, fe.getColumn());
            int row = indexOf(rows, fe.getRow());
            if (column >= 0 && row >= 0) {
                addFloatElement(fe.copyTo(column, row));
            }
        }
    }

    private static int[] toIndices(FT[] fts) {
        int count = 0;
        for (int i = 0; i < fts.length; i++) {
            count += fts[i].getTo() - fts[i].getFrom();
        }
        int[] indices = new int[count];
        int k = 0;
        for (int i = 0; i < fts.length; i++) {
            for (int index = fts[i].getFrom(); index < fts[i].getTo(); index++) {
                indices[k++] = index;
            }
        }
        return indices;
    }

    private static void copyValues(DynamicValueList from, DynamicValueList to, int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            to.set(i, from.get(indices[i]));
        }
    }

    /**
     * 页上连续对应报表from到to(不含to)之间的各段: {页上起点, 长度}.
     */
    private static List runs(int[] indices, int from, int to) {
        List runs = new ArrayList();
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] < from || indices[i] >= to) {
                continue;
            }
            int length = 1;
            // A run stops at a jump in report index, at the end of the page, or past the cell's
            // last column or row.
            while (i + length < indices.length && indices[i + length] == indices[i] + length && indices[i + length] < to) {
                length++;
            }
            runs.add(new int[]{i, length});
            // Skips the rest of the run so no index is counted twice; the loop's own increment
            // then moves past it.
            i += length - 1;
        }
        return runs;
    }

    private static int indexOf(int[] indices, int value) {
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public int getRowCount() {
        return rows.length;
    }
}
