/*
 * Turns mouse input on a grid's row header into row selection, row-height resizing, cursor
 * feedback and a right-click row menu for the report pane the header belongs to. Each handler
 * first checks that the header is enabled. mousePressed scans the visible rows to decide whether
 * the pointer is on a row boundary (height drag) or inside a row (row selection), and stores that
 * in dragType along with the row indexes involved. mouseDragged reads this state to resize a row
 * or stretch the selection. mouseReleased applies the final height to the selected rows, resets
 * the state, and fires change and undo events. A floating tooltip window shows the current height
 * or the number of selected rows while a press or drag lasts.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridRow;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.CellElement;
import com.fr.report.ElementCase;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class GridRowMouseHandler
        extends MouseInputAdapter {
    private GridRow gridRow;
    /**
     * Holds the mode chosen on press (none, height drag or row select); mouseDragged and
     * mouseReleased act on it, and mouseReleased sets it back to DRAG_NONE.
     */
    private int dragType = GridUtils.DRAG_NONE;
    /**
     * Set on a press inside a row and cleared on release; selection dragging is ignored unless it
     * is set.
     */
    private boolean isMultiRowsSelectDragPermited = false;
    /**
     * Row where a selection drag began; the selection always spans from here to
     * endMultiSelectIndex, whichever order they are in.
     */
    private int startMultiSelectIndex = 0;
    private int endMultiSelectIndex = 0;
    /**
     * Set when a press lands on a row boundary; height dragging is ignored unless it is set.
     */
    private boolean isDragPermited = false;
    /**
     * Row whose height is being dragged. It is reset to 0 on release, and it also feeds the row
     * index passed to the popup menu on the next press.
     */
    private int dragRowIndex = 0;
    /**
     * Created together with tipWindow the first time a tooltip is shown, then reused;
     * updateToolTipText does nothing while it is still null.
     */
    private JToolTip rowTip = null;
    private JWindow tipWindow = null;

    public GridRowMouseHandler(GridRow gridRow) {
        this.gridRow = gridRow;
    }

    /**
     * Lets outside code set the selection anchor so that a later drag or right-click uses it.
     */
    public void setStartMultiSelectIndex(int startMultiSelectIndex) {
        this.startMultiSelectIndex = startMultiSelectIndex;
    }

    public void setEndMultiSelectIndex(int endMultiSelectIndex) {
        this.endMultiSelectIndex = endMultiSelectIndex;
    }

    /**
     * 鼠标按下
     */
    public void mousePressed(MouseEvent e) {
        if (!gridRow.isEnabled()) return;

        ReportPane reportPane = gridRow.getReportPane();
        ElementCase reportElementCase = reportPane.getEditingElementCase();

        reportPane.getGrid().stopEditing();

        int x = e.getX();
        int y = e.getY();
        boolean shift = e.isShiftDown();
        boolean ctrl = e.isControlDown();
        boolean rightButtonDown = SwingUtilities.isRightMouseButton(e);
        // Rows indexed past rowCount + 1, more than one row below the last row, end the press here
        // unless the pane's rows are endless.
        int rowCount = reportElementCase.getRowCount() - 1;// rowCount存的是行的索引,从0开始
        // 看选中的是不是超出了最后一行
        ColumnRow columnRow = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
        if (!reportPane.isRowEndless() && columnRow.getRow() > rowCount + 1) {
            return;
        }

        // The loop walks the visible rows from the top. heightAll is the top of the current row
        // and heightCell its bottom edge, and a zero-height row counts as 1px. For heights 20, 0,
        // 25 the bottoms come out as 20, 21 and 45.
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(reportElementCase);
        int startRow = reportPane.getGrid().getVerticalValue();
        int endRow = startRow + reportPane.getGrid().getVerticalExtent() + 1;
        int rowIndex = reportPane.getGrid().getVerticalBeginValue();
        double heightAll = 0;
        double rowHeight = 0;
        while (rowIndex < endRow) {
            // A begin value of 0 jumps the scan to the scroll position, so the pixel offsets start
            // from the first visible row.
            if (rowIndex == 0) {
                rowIndex = startRow;
            }
            heightAll += rowHeight;
            rowHeight = rowHeightList.get(rowIndex);
            double heightCell;
            if (rowHeight <= 0) {
                heightCell = heightAll + 1.0D;
            } else {
                heightCell = heightAll + rowHeight;
            }

            // Boundary tests come before the inside-row test, so a click within 2px of a row's
            // bottom edge starts a resize, not a selection.
            if (isOnZeroSeparatorLine(y, heightCell, rowHeight) || isOnNormalSeparatorLine(y,
                    heightCell)) // 行高为零时，只判断带下方虚线的区域进行拖动
            {
                dragType = GridUtils.DRAG_HEIGHT;
                isDragPermited = true;
                dragRowIndex = rowIndex;
                // The tooltip shows the row's height, then the range value from index 0 through
                // the dragged row.
                showToolTip(e, createToolTipString(rowHeightList.get(dragRowIndex),
                        rowHeightList.getRangeValue(0, dragRowIndex + 1)));
                break;
            } else {
                // Inside the row, so this press becomes a row-selection drag starting at this row,
                // and the tooltip shows 1R.
                if (y > heightAll && y <= heightCell) {
                    // 记录初始状态，为选中区域准备
                    dragType = GridUtils.DRAG_SELECT_ROWS;
                    isMultiRowsSelectDragPermited = true;
                    startMultiSelectIndex = rowIndex;
                    showToolTip(e, createToolTipString(1));
                    break;
                }
            }
            rowIndex++;
        }

        // A right-click keeps the current selection when the clicked row lies between its first
        // and last selected rows; otherwise it selects only the clicked row. It then opens the
        // menu for the later of dragRowIndex and the lower selection index.
        if (rightButtonDown) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);
            IntList rows = GridUtils.getGridSelectionRowIndex(gridSelection);
            if (columnRow.getRow() < rows.get(0) || columnRow.getRow() > rows.get(rows.size() - 1)) {
                doSelectRow(columnRow.getRow());
            }
            // 右击菜单.
            JPopupMenu rowPopupMenu = reportPane.createRowPopupMenu(e, Math.max(dragRowIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
            if (rowPopupMenu != null) {
                GUICoreUtils.showPopupMenu(rowPopupMenu, gridRow, x + 1, y + 1);
            }
        } else if (dragType == GridUtils.DRAG_SELECT_ROWS) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);

            // With Shift the anchor rectangle is widened to reach the clicked row. With Shift and
            // Ctrl together the last rectangle is used instead of the first.
            if (shift) {
                Rectangle anchorCellRectangle = null;
                if (ctrl) {
                    anchorCellRectangle = gridSelection.getLastCellRectangle();// 最后一个选中的单元格.
                } else {
                    anchorCellRectangle = gridSelection.getFirstCellRectangle();
                }
                doShiftSelectRow(reportPane, x, y, anchorCellRectangle);
            } else if (ctrl) {
                doControlSelectRow(reportPane, x, y);
            } else {
                // 直接选中当前行
                doSelectRow(GridUtils.getEventColumnRow(reportPane, x, y).getRow());
            }
        }
        gridRow.getReportPane().repaint();
    }

    /**
     * 按下shift选中部分
     *
     * @param pane             报表pane
     * @param x                点击x
     * @param y                点击y
     * @param cellSelectionRec 选中
     */
    private void doShiftSelectRow(ReportPane pane, double x, double y, Rectangle cellSelectionRec) {
        // The anchor row comes from the edit rectangle. The clicked row or the anchor row is
        // bumped by one so the difference between them counts every row from anchor to click. With
        // the anchor at row 3 and a click on row 6: ec becomes 7, start is 3, height is 4, so rows
        // 3 to 6 are selected. A click on row 1 gives start 4, so rows 1 to 3 are selected.
        ColumnRow ec = GridUtils.getAdjustEventColumnRow(pane, x, y);
        int ecColumn = ec.getColumn();
        int ecRow = ec.getRow();

        Rectangle editRec = pane.getGridSelection().getEditRectangle();
        //锚点所在行；
        int sr = editRec.y;
        if (ec.getRow() >= editRec.y) {
            ec = ColumnRow.valueOf(ec.getColumn(), ec.getRow() + 1);
        } else {
            sr += 1;
        }

        //选中行的终点位置
        ColumnRow elc = GridUtils.getAdjustLastColumnRowOfReportPane(pane);
        int endColumn = elc.getColumn();
        int sroff = Math.min(sr, ec.getRow());
        // The height is never less than the edit rectangle's height.
        int eroff = Math.max(editRec.height, Math.abs(sr - ec.getRow()));

        Rectangle newRec = new Rectangle(0, sroff, endColumn, eroff);
        // The anchor rectangle taken from the selection is changed in place, so no new rectangle
        // is added to the selection.
        cellSelectionRec.setBounds(newRec.x, newRec.y, newRec.width, newRec.height);
        pane.ensureColumnRowVisible(ecColumn, ecRow);
    }

    /**
     * 按下Ctrl选中物体
     *
     * @param pane     报表pane
     * @param x        点击x
     * @param y        点击y
     */
    private void doControlSelectRow(ReportPane pane, double x, double y) {
        // Ctrl adds one full-width row rectangle to the existing selection instead of replacing
        // it.
        ElementCase reportElementCase = pane.getEditingElementCase();
        GridSelection gridSelection = pane.getGridSelection();

        gridSelection.setType(GridSelection.CELL);

        int columnCount = GridUtils.getAdjustLastColumnRowOfReportPane(pane).getColumn();

        ColumnRow columnRow = GridUtils.getAdjustEventColumnRow(pane, x, y);
        // The cell is looked up in column 0 of the clicked row. When one exists, its row and row
        // span set the edit bounds and the new rectangle's row.
        CellElement ce = reportElementCase.getCellElement(0, columnRow.getRow());
        if (ce == null) {
            gridSelection.setEditBounds(0, columnRow.getRow(), 1, 1);
            gridSelection.addCellRectangle(new Rectangle(0, columnRow.getRow(), columnCount, 1));
        } else {
            gridSelection.setEditBounds(ce.getColumn(), ce.getRow() ,1, ce.getRowSpan());
            gridSelection.addCellRectangle(new Rectangle(0, ce.getRow(), columnCount, 1));
        }
        pane.setGridSelection(gridSelection);//重新刷新了一下selectionlist
        // Moves the edit cell off any merged cell in column 0 of the added row.
        dealCellSelection(pane);
        pane.ensureColumnRowVisible(columnRow.getColumn(), columnRow.getRow());
    }

    /**
     * 鼠标释放
     */
    public void mouseReleased(MouseEvent e) {
        if (!gridRow.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridRow.getReportPane();

        reportPane.getGrid().stopEditing();

        // Both permission flags are cleared before anything else, so any drag event that follows
        // without a new press is ignored.
        isMultiRowsSelectDragPermited = false;
        isDragPermited = false;
        hideToolTip();
        if (dragType == GridUtils.DRAG_HEIGHT) {
            GridSelection gridSelection = reportPane.getGridSelection();
            // Other selected rows follow the new height only when every selection rectangle spans
            // at least the full column count, that is, only whole rows are selected.
            if (gridSelection.getType() == GridSelection.CELL) {
                boolean inSelect = true;
                int columnCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    if (gridSelection.getCellRectangle(i).width < columnCount) {
                        inSelect = false;
                        break;
                    }
                }
                if (inSelect) { // 让当前拖动行高的被选中行的行高都跟着一块改动.
                    IntList rows = GridUtils.getGridSelectionRowIndex(gridSelection);
                    DynamicValueList rowHeightList = ReportHelper.getRowHeightList(reportPane.getEditingElementCase());
                    int rowHeight = rowHeightList.get(dragRowIndex);
                    // Runs only when the dragged row is one of the selected rows. It then copies
                    // the dragged row's height to every selected row.
                    for (int i = 0; i < rows.size(); i++) {
                        if (rows.get(i) == dragRowIndex) {
                            for (int j = 0; j < rows.size(); j++) {
                                rowHeightList.set(rows.get(j), rowHeight);
                            }
                        }
                    }
                }
            }
            // Each scroll bar is given the value it already has.
            reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getValue());
            reportPane.getHorizontalScrollBar().setValue(reportPane.getHorizontalScrollBar().getValue());
        }
        dragType = GridUtils.DRAG_NONE;
        dragRowIndex = 0;

        // Data-changed and undo events fire on every release, whichever mode was active.
        reportPane.fireReportDataChanged();
        reportPane.undoRecord();
    }

    public void mouseDragged(MouseEvent e) {
        if (!gridRow.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridRow.getReportPane();
        ElementCase reportElementCase = reportPane.getEditingElementCase();

        if (dragType == GridUtils.DRAG_NONE) {
            return;
        }

        // Right-button drags never resize rows or change the selection.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        reportPane.getGrid().stopEditing();

        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        int x = e.getX();
        int y = e.getY();
        // Negative y is clamped to 0, so dragging above the header acts like the top edge.
        if (y < 0) {
            y = 0;
        }
        if (dragType != GridUtils.DRAG_SELECT_ROWS) {
            if (!isDragPermited) {
                return;
            }

            // This uses the same top-down scan as mousePressed but in int pixels. start records
            // the top of the dragged row when the scan reaches it.
            DynamicValueList rowHeightList = ReportHelper.getRowHeightList(reportElementCase);
            int startRow = reportPane.getGrid().getVerticalValue();
            int endRow = startRow + reportPane.getGrid().getVerticalExtent() + 1;
            int rowIndex = reportPane.getGrid().getVerticalBeginValue();
            int start = 0;
            int heightAll = 0;
            int rowHeight = 0;
            while (rowIndex < endRow) {
                if (rowIndex == 0) {
                    rowIndex = startRow;
                }
                heightAll += rowHeight;
                rowHeight = rowHeightList.get(rowIndex);
                int heightCell;
                if (rowHeight <= 0) {
                    heightCell = heightAll + 1;
                } else {
                    heightCell = heightAll + rowHeight;
                }
                if (rowIndex == dragRowIndex) {
                    start = heightAll;
                }

                if (y >= heightAll && y < heightCell) {
                    // If the pointer is in or below the dragged row, the new height is the
                    // distance from that row's top. With the top at 40 and the pointer at 65 the
                    // height becomes 25.
                    if (rowIndex >= dragRowIndex) {
                        rowHeightList.set(dragRowIndex, y - start);
                    } else {
                        // Pointer is above the dragged row: the row under the pointer is cut to
                        // the pointer and every row after it up to the dragged row is set to 0.
                        // Dragging row 5 to 10px inside row 3 sets row 3 to 10 and rows 4 and 5 to 0.
                        rowHeightList.set(rowIndex, y - heightAll);
                        for (int j = dragRowIndex; j > rowIndex; j--) {
                            rowHeightList.set(j, 0);
                        }
                    }
                    break;
                }
                rowIndex++;
            }

            updateToolTipText(createToolTipString(rowHeightList.get(dragRowIndex),
                    rowHeightList.getRangeValue(0, dragRowIndex + 1)));
        } else {
            // This is selection dragging. The selection goes from the lower to the higher of the
            // start and end rows and spans all columns, while the edit cell stays on the start
            // row. Starting at 5 and dragging to 2 selects 4 rows from row 2.
            if (!isMultiRowsSelectDragPermited) {
                return;
            }

            int rowCount = reportElementCase.getRowCount() - 1;// rowCount存的是行的索引,从0开始
            // 看选中的是不是超出了最后一行
            ColumnRow columnRow = GridUtils.getAdjustEventColumnRow(gridRow.getReportPane(), x, y);
            // The same past-last-row limit as on press: without endless rows, the end index stops
            // at the last reachable row.
            if (!reportPane.isRowEndless() && columnRow.getRow() > rowCount + 1) {
                return;
            }

            endMultiSelectIndex = columnRow.getRow();
            int endColumnIndex = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
            if (endMultiSelectIndex > startMultiSelectIndex) {
                int count = endMultiSelectIndex - startMultiSelectIndex + 1;
                gridSelection.setEditBounds(0, startMultiSelectIndex, 1, 1);
                gridSelection.setOnlyCellBounds(0, startMultiSelectIndex, endColumnIndex, count);
            } else if (endMultiSelectIndex < startMultiSelectIndex) {
                int count = startMultiSelectIndex - endMultiSelectIndex + 1;
                gridSelection.setEditBounds(0, startMultiSelectIndex, 1, 1);
                gridSelection.setOnlyCellBounds(0, endMultiSelectIndex, endColumnIndex, count);
            } else {
                gridSelection.setEditBounds(0, startMultiSelectIndex, 1, 1);
                gridSelection.setOnlyCellBounds(0, startMultiSelectIndex, endColumnIndex, 1);
            }
            //edit框处理一下
            dealCellSelection(reportPane);
            // The tooltip shows the selected row count, e.g. 4R.
            updateToolTipText(createToolTipString(Math.abs(startMultiSelectIndex - endMultiSelectIndex) + 1));
            reportPane.fireGridSelectionChanged();
        }
        gridRow.getReportPane().repaint();
    }

    public void mouseMoved(MouseEvent e) {
        if (!gridRow.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridRow.getReportPane();
        ElementCase reportElementCase = reportPane.getEditingElementCase();

        // The row-select cursor is set on every move and then replaced if the pointer is on a
        // boundary.
        gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/base/images/cell/cursor/cursor_vselect.gif"), new Point(16, 16), "ver_select"));
        double y = e.getY();
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(reportElementCase);
        int startRow = reportPane.getGrid().getVerticalValue();
        int endRow = startRow + reportPane.getGrid().getVerticalExtent() + 1;
        int rowIndex = reportPane.getGrid().getVerticalBeginValue();
        double heightAll = 0;
        double rowHeight = 0;
        while (rowIndex < endRow) {
            if (rowIndex == 0) {
                rowIndex = startRow;
            }
            heightAll += rowHeight;
            rowHeight = rowHeightList.get(rowIndex);
            double heightCell;
            if (rowHeight <= 0) {
                heightCell = heightAll + 1;
            } else {
                heightCell = heightAll + rowHeight;
            }

            // The zero-height test runs first, so the band just below a hidden row gets the split
            // cursor, not the move cursor.
            if (isOnZeroSeparatorLine(y, heightCell, rowHeight)) {
                gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/base/images/cell/cursor/cursor_vsplit.gif"), new Point(16, 16), "ver_split"));
                break;
            }
            if (isOnNormalSeparatorLine(y, heightCell)) {
                gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/base/images/cell/cursor/cursor_vmove.gif"), new Point(16, 16), "ver_move"));
                break;
            }
            rowIndex++;
        }
    }

    /**
     * 选中某行
     * @param currentRow 哪行
     */
    private void doSelectRow(int currentRow) {
        ReportPane reportPane = gridRow.getReportPane();

        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);
        endMultiSelectIndex = currentRow;
        startMultiSelectIndex = currentRow;
        //最大能显示的列数
        int columnCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
        gridSelection.setEditBounds(0, currentRow, 1, 1);
        gridSelection.setOnlyCellBounds(0, currentRow, columnCount, 1);
        dealCellSelection(reportPane);
        reportPane.fireGridSelectionChanged();
    }

    //当前 拖动位置是否是一个特定的line 如果行高是0
    private boolean isOnZeroSeparatorLine(double y, double lineY, double rowHeight) {
        // With row height 0 the bottom edge is heightAll + 1, so the grab band lies 3 to 6px below
        // the row's top, under the line itself.
        return rowHeight == 0 && y >= lineY + 2 && y <= lineY + 5;
    }

    //当前位置是否是一个普通的line
    private boolean isOnNormalSeparatorLine(double y, double lineY) {
        // A band 5px tall centred on the row's bottom edge, from 2px above it to 2px below.
        return y >= lineY - 2 && y <= lineY + 2;
    }

    /**
     * The window and tooltip are created once and then reused. The window is placed 2px right of
     * the header and centred vertically on the pointer, in screen coordinates.
     */
    private void showToolTip(MouseEvent evt, String toolTipText) {
        if (tipWindow == null) {
            tipWindow = new JWindow();
            rowTip = gridRow.createToolTip();
            tipWindow.getContentPane().add(rowTip, BorderLayout.CENTER);
        }

        rowTip.setTipText(toolTipText);

        Point p = new Point(0, evt.getY());
        SwingUtilities.convertPointToScreen(p, gridRow);
        Dimension size = rowTip.getPreferredSize();
        int x = p.x + gridRow.getSize().width + 2;
        int y = p.y - size.height / 2;
        tipWindow.setLocation(x, y);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    /**
     * Only hides the window; it is kept for the next press.
     */
    private void hideToolTip() {
        if (tipWindow != null) {
            tipWindow.setVisible(false);
        }
    }

    private void updateToolTipText(String toolTipText) {
        if (rowTip == null) {
            return;
        }
        rowTip.setTipText(toolTipText);
        // The tooltip is resized to its new text and the window is packed again, so longer text is
        // not cut off.
        rowTip.setSize(rowTip.getPreferredSize());
        tipWindow.pack();
        tipWindow.repaint();
    }

    /**
     * Builds the localized height label: the row height and the range value separated by a slash,
     * then the localized px unit.
     */
    private String createToolTipString(double h, double allh) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Inter.getLocText("Height"));
        buffer.append(": ");
        buffer.append(Utils.doubleToString(h));
        buffer.append("/");
        buffer.append(Utils.doubleToString(allh));
        buffer.append(Inter.getLocText("px"));
        return buffer.toString();
    }

    /**
     * Builds the row-count text, e.g. 3 gives 3R.
     */
    private String createToolTipString(int rows) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(rows);
        buffer.append("R");
        return buffer.toString();
    }


    /**
     * Does nothing when the selection type is 1. Otherwise it moves the edit cell right past
     * merged cells, keeping its row, width and height.
     */
    private void dealCellSelection(ReportPane reportPane) {
        GridSelection gridSelection = reportPane.getGridSelection();
        if (gridSelection.getType() == 1) {
            return;
        }
        ElementCase reportElementCase = reportPane.getEditingElementCase();
        Rectangle selectionRect = gridSelection.getEditRectangle();

        int selectionRectC = selectionRect.x;
        int selectionRectR = selectionRect.y;
        int selectionRectW = selectionRect.width;
        int selectionRectH = selectionRect.height;

        CellElement ce = reportElementCase.getCellElement(selectionRectC, selectionRectR);
        //edit框跳过合并单元格,只调整列号
        while (ce != null && (ce.getRowSpan() != 1 || ce.getColumnSpan() != 1)) {
            selectionRectC = selectionRectC + ce.getColumnSpan();
            ce = reportElementCase.getCellElement(selectionRectC, selectionRectR);
        }

        // The new column is set on the rectangle that getEditRectangle returned.
        selectionRect.setBounds(selectionRectC, selectionRectR, selectionRectW, selectionRectH);
    }
}
