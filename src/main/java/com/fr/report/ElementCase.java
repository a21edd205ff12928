/*
 * Stores a grid of cells as a list of rows, each a list with one slot per column holding the cell
 * that covers that position, so a merged cell fills every slot it spans. cellIterator, getRow and
 * getColumn read that table and report each cell once. Inserting or removing a column or row moves
 * or resizes the cells, rebuilds the whole table from them, shifts floating elements and updates
 * the width or height list.
 */
package com.fr.report;

import com.fr.report.core.DynamicValueList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 格子的网格: 格子(可以合并多列多行), 悬浮元素, 列宽和行高(像素).
 */
public class ElementCase implements Cloneable {
    public static final int DEFAULT_COLUMN_WIDTH = 72;
    public static final int DEFAULT_ROW_HEIGHT = 19;

    // rows.get(r)的第c项是覆盖(c, r)的格子, 没有格子时为null
    private List rows = new ArrayList();
    /**
     * One past the rightmost column any cell reaches; it only grows in addCellElement and is
     * recomputed when the table is rebuilt.
     */
    private int columnCount = 0;
    private List floats = new ArrayList();
    private DynamicValueList columnWidthList = new DynamicValueList(DEFAULT_COLUMN_WIDTH);
    private DynamicValueList rowHeightList = new DynamicValueList(DEFAULT_ROW_HEIGHT);

    /**
     * 放入格子, 它覆盖的每个位置都指向它.
     */
    public void addCellElement(CellElement ce) {
        // A later cell overwrites the slots of any earlier cell it overlaps. Rows and columns are
        // padded with empty slots up to the cell's far edge, so a cell at column 2, row 3 creates
        // rows 0 to 3.
        for (int r = ce.getRow(); r < ce.getRow() + ce.getRowSpan(); r++) {
            while (rows.size() <= r) {
                rows.add(new ArrayList());
            }
            List row = (List) rows.get(r);
            for (int c = ce.getColumn(); c < ce.getColumn() + ce.getColumnSpan(); c++) {
                while (row.size() <= c) {
                    row.add(null);
                }
                row.set(c, ce);
            }
        }
        columnCount = Math.max(columnCount, ce.getColumn() + ce.getColumnSpan());
    }

    /**
     * 覆盖(column, row)的格子, 没有时为null.
     */
    public CellElement getCellElement(int column, int row) {
        // Positions outside the stored rows or past the end of a short row count as empty, not as
        // errors.
        if (column < 0 || row < 0 || row >= rows.size()) {
            return null;
        }
        List r = (List) rows.get(row);
        return column < r.size() ? (CellElement) r.get(column) : null;
    }

    /**
     * 格子占到的列数.
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 格子占到的行数.
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * 所有格子, 按左上角的行, 再按列排序.
     */
    public Iterator cellIterator() {
        List list = new ArrayList();
        for (int r = 0; r < rows.size(); r++) {
            Iterator it = getRow(r);
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                // A merged cell is listed only at its top row, so it is returned once.
                if (ce.getRow() == r) {
                    list.add(ce);
                }
            }
        }
        return list.iterator();
    }

    /**
     * 覆盖第row行的格子, 从左到右, 每个一次.
     */
    public Iterator getRow(int row) {
        // The LinkedHashSet drops the repeats of a cell spanning several columns while keeping
        // left-to-right order.
        Set set = new LinkedHashSet();
        for (int c = 0; c < columnCount; c++) {
            addIfNotNull(set, getCellElement(c, row));
        }
        return set.iterator();
    }

    /**
     * 覆盖第column列的格子, 从上到下, 每个一次.
     */
    public Iterator getColumn(int column) {
        Set set = new LinkedHashSet();
        for (int r = 0; r < rows.size(); r++) {
            addIfNotNull(set, getCellElement(column, r));
        }
        return set.iterator();
    }

    private static void addIfNotNull(Set set, Object obj) {
        if (obj != null) {
            set.add(obj);
        }
    }

    public void addFloatElement(FloatElement fe) {
        floats.add(fe);
    }

    public Iterator floatIterator() {
        return floats.iterator();
    }

    /**
     * 列宽列表, 改它就改了这个网格的列宽.
     */
    public DynamicValueList getColumnWidthList() {
        return columnWidthList;
    }

    public DynamicValueList getRowHeightList() {
        return rowHeightList;
    }

    /**
     * 在column前插入一列: 从它起的格子右移, 跨过它的格子变宽, 新列为默认宽度.
     */
    public void insertColumn(int column) {
        moveCells(column, true, 1);
    }

    /**
     * 删去一列: 只在这一列中的格子去掉, 跨过它的格子变窄, 右边的格子左移.
     */
    public void removeColumn(int column) {
        moveCells(column, true, -1);
    }

    public void insertRow(int row) {
        moveCells(row, false, 1);
    }

    public void removeRow(int row) {
        moveCells(row, false, -1);
    }

    /**
     * 在index处插入(step为1)或删去(step为-1)一列(isColumn)或一行, 格子和悬浮元素随之移动.
     */
    private void moveCells(int index, boolean isColumn, int step) {
        // cellIterator builds its list eagerly, so the old cells stay reachable after rows is
        // replaced; addCellElement then refills rows and columnCount.
        Iterator it = cellIterator();
        rows = new ArrayList();
        columnCount = 0;
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            int from = isColumn ? ce.getColumn() : ce.getRow();
            int span = isColumn ? ce.getColumnSpan() : ce.getRowSpan();
            // Inserting at column 2: a cell starting at 2 moves to 3, and a cell starting at 1
            // spanning 3 widens to 4. Removing column 2: a single-column cell at 2 drops to span
            // 0, one at 1 spanning 3 narrows to 2, and one starting at 3 moves to 2.
            if (from > index || (from == index && step > 0)) {
                from += step;
            } else if (from + span > index) {
                span += step;
            }
            // Cells whose span drops to 0 are not re-added, which is how they leave the grid.
            if (span > 0) {
                if (isColumn) {
                    ce.setBounds(from, ce.getRow(), span, ce.getRowSpan());
                } else {
                    ce.setBounds(ce.getColumn(), from, ce.getColumnSpan(), span);
                }
                addCellElement(ce);
            }
        }
        List oldFloats = floats;
        floats = new ArrayList();
        for (int i = 0; i < oldFloats.size(); i++) {
            FloatElement fe = (FloatElement) oldFloats.get(i);
            int from = isColumn ? fe.getColumn() : fe.getRow();
            // A floating element starting at the removed index stays where it is.
            if (from > index || (from == index && step > 0)) {
                fe = isColumn ? fe.copyTo(from + step, fe.getRow()) : fe.copyTo(fe.getColumn(), from + step);
            }
            floats.add(fe);
        }
        DynamicValueList list = isColumn ? columnWidthList : rowHeightList;
        if (step > 0) {
            list.insert(index);
        } else {
            list.remove(index);
        }
    }

    /**
     * 复制出的网格有自己的格子, 列宽和行高, 改它不影响原来的网格.
     */
    public Object clone() {
        ElementCase ec;
        try {
            ec = (ElementCase) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // The copy gets a fresh table filled with cloned cells, so moving cells in one grid leaves
        // the other's cells in place; cloned cells still share values and styles.
        ec.rows = new ArrayList();
        ec.columnCount = 0;
        Iterator it = cellIterator();
        while (it.hasNext()) {
            ec.addCellElement((CellElement) ((CellElement) it.next()).clone());
        }
        // The float list is new, but it holds the same FloatElement objects.
        ec.floats = new ArrayList(floats);
        ec.columnWidthList = (DynamicValueList) columnWidthList.clone();
        ec.rowHeightList = (DynamicValueList) rowHeightList.clone();
        return ec;
    }
}
