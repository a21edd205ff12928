package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.ElementCase;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SheetUtils {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private SheetUtils() {
        super();
    }

    /**
     * Resolves the stored up-parent position to the cell at that column and row, or returns null
     * when no position is set.
     */
    private static CellElement getUpParent(ElementCase ec, CellElement c) {
        if (c.getCellExpandAttr().getUpParentColumnRow() != null) {
            return ec.getCellElement(
                    c.getCellExpandAttr().getUpParentColumnRow().column,
                    c.getCellExpandAttr().getUpParentColumnRow().row
            );
        }
        return null;
    }

    /**
     * Follows up-parent links from c and reports true if any cell comes back. For a chain A→B→A
     * the set holds {A}, then {A,B} with size 2, then adding A leaves it at 2 while size is 3, so
     * the result is true.
     */
    private static boolean isUpCycle(ElementCase ec, CellElement c) {
        boolean isCycle = false;
        Set cycleCell = new HashSet();
        int size = 1;
        cycleCell.add(c);
        c = getUpParent(ec, c);
        while (c != null) {
            cycleCell.add(c);
            size += 1;
            // HashSet ignores a cell already present, so a size that stops growing means the chain
            // revisited a cell; an acyclic chain ends at a null parent instead.
            if (cycleCell.size() != size) {
                isCycle = true;
                break;
            }
            c = getUpParent(ec, c);
        }

        return isCycle;
    }

    /**
     * Left-hand mirror of getUpParent, reading the left-parent position.
     */
    private static CellElement getLeftParent(ElementCase ec, CellElement c) {
        if (c.getCellExpandAttr().getLeftParentColumnRow() != null) {
            return ec.getCellElement(
                    c.getCellExpandAttr().getLeftParentColumnRow().column,
                    c.getCellExpandAttr().getLeftParentColumnRow().row
            );
        }
        return null;
    }

    /**
     * Same set-size cycle test as isUpCycle, walking left-parent links.
     */
    private static boolean isLeftCycle(ElementCase ec, CellElement c) {
        boolean isCycle = false;
        Set cycleCell = new HashSet();
        int size = 1;
        cycleCell.add(c);
        c = getLeftParent(ec, c);
        while (c != null) {
            cycleCell.add(c);
            size += 1;
            if (cycleCell.size() != size) {
                isCycle = true;
                break;
            }
            c = getLeftParent(ec, c);
        }

        return isCycle;
    }

    /**
     * Mutates the cells' expand attributes in place and does nothing for a null ec; the
     * left-parent pass reads no state from the up-parent pass, but the final pass needs both.
     */
    public static void calculateDefaultParent(ElementCase ec) {
        if (ec == null) {
            return;
        }

        // Index is the column; each slot holds the most recent cell above the current row that
        // claimed that column. backUpSource keeps the value a slot had before its latest update.
        CellElement upSource[] = new CellElement[ec.getColumnCount()];     //存上方父格
        CellElement backUpSource[] = new CellElement[ec.getColumnCount()];

        int rowCount = ec.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            Iterator rowIt = ec.getRow(row);
            while (rowIt.hasNext()) {
                CellElement c = (CellElement) rowIt.next();
                if (c == null) {
                    continue;
                }
                CellExpandAttr expand = c.getCellExpandAttr();
                // A cell without an expand attribute gets one with direction 2, so the getters
                // used below never see null.
                if (expand == null) {
                    expand = new CellExpandAttr();
                    expand.setDirection((byte) 2);
                    c.setCellExpandAttr(expand);
                }

                if (expand.isUpParentDefault()) { // 是默认父格.

                    CellElement source = null;

                    int sc = c.getColumn();
                    int sl = c.getColumnSpan();

                    // Takes the first non-null entry that is not c itself among the spanned
                    // columns. A cell at column 2 spanning 2 checks upSource[2], then upSource[3];
                    // if neither qualifies, the last value read is null or c and the parent
                    // becomes null.
                    for (int j = 0; j < sl; j++) {
                        source = upSource[j + sc];
                        if (source != null && source != c) {
                            break;
                        }
                    }

                    //如果source为null或source等于自己
                    expand.setUpParentColumnRow((source == null || source == c)
                            ? null
                            : ColumnRow.valueOf(source.getColumn(), source.getRow())
                    );

                    // The chosen parent would make the up chain loop back to c, so it is dropped
                    // and the choice is redone from the backup slots.
                    if (isUpCycle(ec, c)) {//如果产生循环
                        expand.setUpParentColumnRow(null); //不接受这么做的结果
                        // After this assignment both names refer to the same array, so later
                        // writes through either name are seen through the other.
                        upSource = backUpSource;
                        CellElement backSource = null;

                        sl = c.getColumnSpan();
                        for (int j = 0; j < sl; j++) {
                            backSource = backUpSource[j + sc];
                            if (backSource != null && backSource != c) {
                                break;
                            }
                        }
                        expand.setUpParentColumnRow((backSource == null || backSource == c)
                                ? null
                                : ColumnRow.valueOf(backSource.getColumn(), backSource.getRow()));
                    }
                }

                //如果当前格不产生循环
                if (!isUpCycle(ec, c)) {
                    // Runs before c may overwrite upSource below, so each backup slot keeps the
                    // candidate that was there before c.
                    int sl = c.getColumnSpan();
                    for (int j = 0; j < sl; j++) {
                        backUpSource[j + c.getColumn()] = upSource[j + c.getColumn()];
                    }
                }

                // 方向为1时,用自己替换所占各列的上父格记录.
                if (expand.getDirection() == 1) {
                    // Direction 1 makes c the up-parent candidate for later rows in every column
                    // it spans; the cycle test gives the same answer on each iteration.
                    int sc = c.getColumn();
                    int sl = c.getColumnSpan();
                    for (int j = 0; j < sl; j++) {
                        if (!isUpCycle(ec, c)) {// 不接受循环的父格.
                            upSource[j + sc] = c;
                        }
                    }
                } else {
                    // 不是默认父格,并且没有父格.
                    if (!expand.isUpParentDefault()
                            && expand.getUpParentColumnRow() == null) {
                        // A cell with an explicit, empty up parent clears its columns, so cells
                        // below it do not take a default parent from above it.
                        int sc = c.getColumn();
                        int sl = c.getColumnSpan();
                        for (int j = 0; j < sl; j++) { // 清空所占各列的记录
                            upSource[j + sc] = null;
                        }
                    }
                }
            }
        }

        //以下为左方父格的部分

        Iterator columnIt = null;
        CellElement leftSource[] = new CellElement[ec.getRowCount()];//左方父格
        CellElement backLeftSource[] = new CellElement[ec.getRowCount()];

        int columnCount = ec.getColumnCount();
        // Mirrors the up-parent pass with rows and columns swapped: slots are indexed by row,
        // cells are visited column by column, and direction 0 is the one that claims rows.
        for (int col = 0; col < columnCount; col++) { // 按照列优先的方式遍历整个表所有单元格.
            columnIt = ec.getColumn(col);
            while (columnIt.hasNext()) {//遍历某一列
                CellElement c = (CellElement) columnIt.next();

                if (c == null) {
                    continue;
                }
                CellExpandAttr expand = c.getCellExpandAttr();
                if (expand == null) {
                    expand = new CellExpandAttr();
                    expand.setDirection((byte) 2);
                    c.setCellExpandAttr(expand);
                }

                if (expand.isLeftParentDefault()) { // 是默认父格.

                    CellElement source = null;

                    int row = c.getRow();
                    int sl = c.getRowSpan();
                    for (int j = 0; j < sl; j++) {
                        source = leftSource[j + row];
                        if (source != null && source != c) {
                            break;
                        }
                    }

                    expand.setLeftParentColumnRow((source == null || source == c)
                            ? null
                            : ColumnRow.valueOf(source.getColumn(), source.getRow()));

                    // Same fallback as the up pass: reject the looping parent and pick again from
                    // backLeftSource.
                    if (isLeftCycle(ec, c)) {//如果产生循环

                        expand.setLeftParentColumnRow(null); //不接受这么做的结果
                        // Both names now share one array, as with upSource above.
                        leftSource = backLeftSource;
                        CellElement backSource = null;
                        sl = c.getRowSpan();
                        for (int j = 0; j < sl; j++) {
                            backSource = backLeftSource[j + row];
                            if (backSource != null && backSource != c) {
                                break;
                            }
                        }
                        expand.setLeftParentColumnRow((backSource == null || backSource == c)
                                ? null
                                : ColumnRow.valueOf(backSource.getColumn(), backSource.getRow()));
                    }
                }

                //如果当前格不产生循环
                if (!isLeftCycle(ec, c)) {
                    // Saves the pre-update row slots before c may claim them below.
                    int sl = c.getRowSpan();
                    for (int j = 0; j < sl; j++) {
                        backLeftSource[j + c.getRow()] = leftSource[j + c.getRow()];
                    }
                }

                // 方向为0时,用自己替换所占各行的左父格记录.
                if (expand.getDirection() == 0) {
                    // Direction 0 makes c the left-parent candidate for every row it spans, unless
                    // its left chain loops.
                    int row = c.getRow();
                    int sl = c.getRowSpan();
                    for (int j = 0; j < sl; j++) {
                        if (!isLeftCycle(ec, c)) {//不接受循环的父格
                            leftSource[j + row] = c;
                        }
                    }
                } else {
                    if (!expand.isLeftParentDefault()
                            && expand.getLeftParentColumnRow() == null) { // 不是默认父格,并且没有父格.
                        // An explicit, empty left parent clears c's rows for the cells to its
                        // right.
                        int row = c.getRow();
                        int sl = c.getRowSpan();
                        for (int j = 0; j < sl; j++) { // 清空所占各行的记录
                            leftSource[j + row] = null;
                        }
                    }
                }
            }
        }

        // Final pass over every cell, after both arrays have settled. Each resolved parent spreads
        // to unassigned cells in the rows or columns between the parent and the cell.
        Iterator cellIterator = ec.cellIterator();
        while (cellIterator.hasNext()) {
            CellElement cell = (CellElement) cellIterator.next();
            if (cell == null) {
                continue;
            }
            CellExpandAttr expand = cell.getCellExpandAttr();
            //左父格不为空,求解左父格所在的区域
            ColumnRow leftParentCR = expand.getLeftParentColumnRow();
            if (leftParentCR != null) {
                CellElement leftParent = ec.getCellElement(
                        leftParentCR.column,
                        leftParentCR.row
                );
                if (leftParent != null) {
                    // The left area is filled before the up area for each cell. A missing parent
                    // cell makes the position be skipped.
                    setAreaDefaultLeftParent(ec, leftParent, cell);
                }
            }

            //上父格不为空,求解上父格所在的区域
            ColumnRow upParentCR = expand.getUpParentColumnRow();
            if (upParentCR != null) {
                CellElement upParent = ec.getCellElement(
                        upParentCR.column, upParentCR.row);
                if (upParent != null) {
                    setAreaDefaultUpParent(ec, upParent, cell);
                }
            }
        }
    }

    /**
     * Picks a row range from how the parent's rows relate to the cell's rows, and hands it to
     * setDefaultLeftParent with the parent's top-left position. With the parent on rows 1–2 and
     * the cell on row 5, the range is 3..5. Rows that overlap in other ways give no range.
     */
    private static void setAreaDefaultLeftParent(ElementCase ec,
                                                 CellElement leftParent, CellElement cell) {
        int leftParentRowBegin = leftParent.getRow();// 从父格所在本行开始
        int leftParentRowEnd = leftParent.getRow() + leftParent.getRowSpan()
                - 1;//父格所在本行结束行
        int leftParentCol = leftParent.getColumn();//父格所在的列
        int curRowBegin = cell.getRow();
        int curRowEnd = cell.getRow() + cell.getRowSpan() - 1;
        // Equal end rows with the parent starting at or above the cell need nothing; if the parent
        // starts lower, the range is from the cell's first row up to the row before the parent.
        if (leftParentRowEnd == curRowEnd) {//父格与当前格的结束行相同
            if (leftParentRowBegin <= curRowBegin) {
                return;
            }
            setDefaultLeftParent(ColumnRow.valueOf(
                            leftParentCol, leftParentRowBegin),
                    ec, curRowBegin, leftParentRowBegin - 1);//设置其间所有非DSColumn格的左父格为leftParent
        } else if (leftParentRowEnd < curRowBegin) {//父格在当前格的上方
            // 从leftParentRowEnd + 1 - 》 curRowBegin
            setDefaultLeftParent(ColumnRow.valueOf(
                            leftParentCol, leftParentRowBegin),
                    ec, leftParentRowEnd + 1, curRowBegin);//设置其间所有非DSColumn格的左父格为leftParent
        } else if (curRowEnd < leftParentRowBegin) {// 当前格在父格的上方
            // The cell lies wholly above the parent, so the range runs from the cell's last row to
            // the row before the parent.
            setDefaultLeftParent(ColumnRow.valueOf(
                            leftParentCol, leftParentRowBegin),
                    ec, curRowEnd, leftParentRowBegin - 1);
        }
    }

    /**
     * Column-wise mirror of setAreaDefaultLeftParent. With the parent on columns 0–1 and the cell
     * at column 4, the range is columns 2..4. Overlapping spans with different ends give no range.
     */
    private static void setAreaDefaultUpParent(ElementCase ec,
                                               CellElement upParent, CellElement c) {
        int upParentRow = upParent.getRow();// 父格所在行
        int curColumnBegin = c.getColumn();//当前格所在的列
        int curColumnEnd = c.getColumn() + c.getColumnSpan() - 1;

        int upParentColumnBegin = upParent.getColumn();
        int upParentColumnEnd = upParent.getColumn() + upParent.getColumnSpan() - 1;

        if (curColumnEnd == upParentColumnEnd) {
            if (upParentColumnBegin <= curColumnBegin) {
                return;
            }
            setDefaultUpParent(ColumnRow.valueOf(upParentColumnBegin, upParentRow), ec, curColumnBegin, upParentColumnBegin - 1);
        } else if (upParentColumnEnd < curColumnBegin) {
            setDefaultUpParent(ColumnRow.valueOf(upParentColumnBegin, upParentRow), ec, upParentColumnEnd + 1, curColumnBegin);
        } else if (curColumnEnd < upParentColumnBegin) {// 当前格在父格的左方
            setDefaultUpParent(ColumnRow.valueOf(upParentColumnBegin, upParentRow), ec, curColumnEnd, upParentColumnBegin - 1);
        }
    }

    /**
     * Scans every cell of the case, not only the cells inside the range, and gives the parent
     * position to each qualifying cell.
     */
    private static void setDefaultLeftParent(ColumnRow columnClosestLeft, ElementCase ec, int from, int to) {
        Iterator iterator = ec.cellIterator();
        while (iterator.hasNext()) {
            //获取此位置上的p
            CellElement cellE = (CellElement) iterator.next();
            int rowE = cellE.getRow();
            // Only the cell's top-left row is tested, so a merged cell that starts above from is
            // skipped even if it reaches into the range.
            if (rowE >= from && rowE <= to) {
                if (cellE.getValue() instanceof DSColumn) {
                    continue;
                }
                CellExpandAttr cellExpandAttr = cellE.getCellExpandAttr();
                // Only cells that use a default left parent and still have none are changed; any
                // parent already set, explicit or computed, is kept.
                if (cellExpandAttr.isLeftParentDefault() && cellExpandAttr.getLeftParentColumnRow() == null) {
                    //已经有了左父格，则不需要设置
                    //设置p的左父格为leftParent
                    if (!willLeadToDeathCircle(ec, columnClosestLeft, ColumnRow.valueOf(cellE.getColumn(), cellE.getRow()), new HashSet())) {
                        // Set only when the cycle check finds that p is not reachable back from
                        // this cell.
                        cellExpandAttr.setLeftParentColumnRow(columnClosestLeft);
                    }
                }
            }
        }
    }

    /**
     * Column-wise mirror of setDefaultLeftParent, testing each cell's top-left column against
     * from..to.
     */
    private static void setDefaultUpParent(ColumnRow columnClosestUp, ElementCase ec, int from, int to) {
        Iterator iterator = ec.cellIterator();
        while (iterator.hasNext()) {
            //获取此位置上的p
            CellElement cellE = (CellElement) iterator.next();
            int columnE = cellE.getColumn();
            if (columnE >= from && columnE <= to) {
                if (cellE.getValue() instanceof DSColumn) {
                    continue;
                }
                CellExpandAttr cellExpandAttr = cellE.getCellExpandAttr();
                if (cellExpandAttr.isUpParentDefault() && cellExpandAttr.getUpParentColumnRow() == null) {
                    //已经有了上父格，则不需要设置
                    //设置p的上父格为upParent
                    if (!willLeadToDeathCircle(ec, columnClosestUp, ColumnRow.valueOf(cellE.getColumn(), cellE.getRow()), new HashSet())) {
                        cellExpandAttr.setUpParentColumnRow(columnClosestUp);
                    }
                }
            }
        }
    }

    // 判断把p设为q的父格是否会形成循环
    private static boolean willLeadToDeathCircle(ElementCase ec, ColumnRow p, ColumnRow q, Set interactSet) {
        // Reaching a null position, or a missing cell, ends that branch of the search without a
        // cycle.
        if (p == null || q == null) {
            return false;
        }

        // Looks up p, the proposed parent, and then searches both its left and up ancestors.
        CellElement cellP = ec.getCellElement(p.column, p.row);
        if (cellP == null) {
            return false;
        }

        if (cellP.getCellExpandAttr() != null) {
            CellExpandAttr cellExpandAttr = cellP.getCellExpandAttr();
            ColumnRow p1 = cellExpandAttr.getLeftParentColumnRow();
            ColumnRow p2 = cellExpandAttr.getUpParentColumnRow();
            // An ancestor already recorded in interactSet counts as a cycle, even when it was
            // reached by a different path.
            if (interactSet.contains(p1) || interactSet.contains(p2)) {
                return true;
            }

            // If q is already a direct parent of p or of any of p's ancestors, making p the parent
            // of q would close a loop.
            if (q.equals(cellExpandAttr.getLeftParentColumnRow()) || q.equals(cellExpandAttr.getUpParentColumnRow())) {
                return true;
            }
            // Null parents are never added, so the contains checks above stay false for a missing
            // parent.
            if (p1 != null) {
                interactSet.add(p1);
            }
            if (p2 != null) {
                interactSet.add(p2);
            }
            // The result is true when either the left-parent chain or the up-parent chain reports
            // a cycle; a null parent returns false. interactSet is shared by both recursive calls.
            return willLeadToDeathCircle(ec, cellExpandAttr.getLeftParentColumnRow(), q, interactSet) || willLeadToDeathCircle(ec, cellExpandAttr.getUpParentColumnRow(), q, interactSet);
        } else {
            return false;
        }
    }
}
