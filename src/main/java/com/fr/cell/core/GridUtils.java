/*
 * Maps grid positions to cells and gathers the selected columns and rows for the report grid and
 * its headers. Hit testing walks the editing element case's column widths or row heights, starting
 * at the grid's scroll position (its horizontal or vertical value). The report extent combines the
 * element case's counts with the range the grid shows. Selection indexes come from each cell
 * rectangle of a GridSelection.
 */
package com.fr.cell.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.list.IntList;
import com.fr.cell.Grid;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.ElementCase;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Rectangle;
import java.util.Arrays;

/**
 * 网格和表头共用的计算: 拖动的类型, 鼠标位置对应的格子, 报表的最后一列和行, 选中的列和行.
 */
public class GridUtils {
    public static final int DRAG_NONE = 0;
    public static final int DRAG_SELECT_COLUMNS = 1;
    public static final int DRAG_WIDTH = 2;
    public static final int DRAG_SELECT_ROWS = 3;
    public static final int DRAG_HEIGHT = 4;

    private GridUtils() {
    }

    /**
     * 网格上(x, y)处的格子. x和y从网格(也就是列头和行头)的左上角量起, 那里是滚到的第一列和第一行;
     * 宽(高)为0的隐藏列(行)不会被点中.
     */
    public static ColumnRow getEventColumnRow(ReportPane reportPane, int x, int y) {
        ElementCase ec = reportPane.getEditingElementCase();
        Grid grid = reportPane.getGrid();
        return ColumnRow.valueOf(indexAt(ReportHelper.getColumnWidthList(ec), grid.getHorizontalValue(), x),
                indexAt(ReportHelper.getRowHeightList(ec), grid.getVerticalValue(), y));
    }

    /**
     * 同getEventColumnRow, 但先把位置放进网格: 拖到网格左边或上边(负数)时算作第一列或第一行.
     */
    public static ColumnRow getAdjustEventColumnRow(ReportPane reportPane, double x, double y) {
        // The cast after Math.max truncates toward zero, so -3.5 becomes 0 and 12.9 becomes 12.
        return getEventColumnRow(reportPane, (int) Math.max(0, x), (int) Math.max(0, y));
    }

    /**
     * 从first起, 第一个右边界在pos右边的序号.
     */
    private static int indexAt(DynamicValueList sizes, int first, int pos) {
        // Adds sizes until the running right edge passes pos. With sizes 20, 30, 40 and first 0,
        // pos 45 gives end 20, then index 1 with end 50, so 1 is returned. A pos exactly on an
        // edge belongs to the next index. Zero sizes leave end unchanged, so the loop steps over
        // them.
        int index = first;
        int end = sizes.get(index);
        while (pos >= end) {
            index++;
            end += sizes.get(index);
        }
        return index;
    }

    /**
     * 报表真正的范围: 列数和行数, 格子占到的和网格显示到的两者取大. 选中整列时用行数做高, 选中整行时用列数做宽.
     */
    public static ColumnRow getAdjustLastColumnRowOfReportPane(ReportPane reportPane) {
        ElementCase ec = reportPane.getEditingElementCase();
        Grid grid = reportPane.getGrid();
        // Example: the content uses 5 columns, and the grid is scrolled to column 10 with an
        // extent of 20. The result is max(5, 30) = 30 columns.
        return ColumnRow.valueOf(
                Math.max(ec.getColumnCount(), grid.getHorizontalValue() + grid.getHorizontalExtent()),
                Math.max(ec.getRowCount(), grid.getVerticalValue() + grid.getVerticalExtent()));
    }

    /**
     * 选中的区域盖到的列, 从小到大, 不重复.
     */
    public static IntList getGridSelectionColumnIndex(GridSelection gridSelection) {
        return selectedIndexes(gridSelection, true);
    }

    /**
     * 选中的区域盖到的行, 从小到大, 不重复.
     */
    public static IntList getGridSelectionRowIndex(GridSelection gridSelection) {
        return selectedIndexes(gridSelection, false);
    }

    private static IntList selectedIndexes(GridSelection gridSelection, boolean column) {
        IntList list = new IntList();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle rect = gridSelection.getCellRectangle(i);
            // Each rectangle covers indexes from its start up to, but not including, start plus
            // width (or height). Overlapping rectangles add each index once because of the contain
            // check.
            int from = column ? rect.x : rect.y;
            int to = from + (column ? rect.width : rect.height);
            for (int j = from; j < to; j++) {
                if (!list.contain(j)) {
                    list.add(j);
                }
            }
        }
        // Indexes arrive in rectangle order, so they are copied out, sorted and put back. For
        // example, columns 5-6 followed by 1-2 give 5, 6, 1, 2, which becomes 1, 2, 5, 6.
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        Arrays.sort(array);
        list.clear();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }
}
