/*
 * Returns the size lists of a grid or a page, and walks a grid's lists to find the column and row
 * that hold a floating element's bottom-right corner.
 */
package com.fr.report.core;

import com.fr.report.ElementCase;
import com.fr.report.FloatElement;
import com.fr.report.ReportPage;

import java.awt.Point;

/**
 * 报表网格的列宽行高和悬浮元素位置的计算.
 */
public class ReportHelper {
    private ReportHelper() {
    }

    /**
     * 网格本身的列宽列表, 改它就改了网格的列宽.
     */
    public static DynamicValueList getColumnWidthList(ElementCase ec) {
        return ec.getColumnWidthList();
    }

    public static DynamicValueList getRowHeightList(ElementCase ec) {
        return ec.getRowHeightList();
    }

    /**
     * 页上的列宽(页自己的列序号).
     */
    public static DynamicValueList createColumnWidthList(ReportPage page) {
        return page.getColumnWidthList();
    }

    public static DynamicValueList createRowHeightList(ReportPage page) {
        return page.getRowHeightList();
    }

    /**
     * 悬浮元素盖到的最后一列和最后一行.
     * @return [0]为(最后一列, 最后一行), [1]为元素右下角在那一列(行)中的位置
     */
    public static Point[] calculateLastColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
        // These are the grid's own lists, so the walk uses the template's column and row indexes,
        // not a page's.
        DynamicValueList widths = getColumnWidthList(ec);
        DynamicValueList heights = getRowHeightList(ec);
        int column = fe.getColumn();
        int right = fe.getLeftDistance() + fe.getSize().width;
        // Starting at the element's column, each column's width is subtracted while the remaining
        // distance is larger. Example: leftDistance 10, width 100 and 50-wide columns from column
        // 2 give right 110, then 60, then 10 in column 4.
        while (right > widths.get(column)) {
            right -= widths.get(column);
            column++;
        }
        int row = fe.getRow();
        int bottom = fe.getTopDistance() + fe.getSize().height;
        // Rows are walked the same way. A corner that lands exactly on a boundary stays in the
        // earlier row, with that row's full height as its offset.
        while (bottom > heights.get(row)) {
            bottom -= heights.get(row);
            row++;
        }
        return new Point[]{new Point(column, row), new Point(right, bottom)};
    }
}
