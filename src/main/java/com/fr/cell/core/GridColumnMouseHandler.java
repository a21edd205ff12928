/*
 * Handles mouse input on a report grid's column header, which is the GridColumn it is built with.
 * mousePressed checks the pointer against each visible column's right edge. Near an edge it starts
 * a width drag. Inside a column it starts a column selection. A right click instead makes sure the
 * clicked column is selected and shows the column popup menu. mouseDragged then either stretches
 * the selection from startMultiSelectIndex to the column under the pointer, or rewrites entries of
 * the column width list. mouseReleased copies the dragged width to the other selected whole
 * columns, resets the drag state, fires a data change and records an undo step. mouseMoved only
 * swaps cursors, and a small JWindow tooltip reports the width or the column count while a drag is
 * in progress.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridColumn;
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

/**
 * The state kept between calls (drag type, indices, tooltip window) assumes the press, drag,
 * release order that Swing delivers to one listener.
 */
public class GridColumnMouseHandler extends MouseInputAdapter {

    /**
     * Supplies the ReportPane, the enabled flag, the tooltip component and the component used for
     * cursor and screen coordinates.
     */
    private GridColumn gridColumn;

    /**
     * Set in mousePressed and read by mouseDragged and mouseReleased to pick a branch;
     * mouseReleased puts it back to DRAG_NONE, so a press that hits no column leaves drags inert.
     */
    private int dragType = GridUtils.DRAG_NONE;    // 拖动选择类型

    /**
     * Set true by a press inside a column and cleared on release; mouseDragged ignores selection
     * drags while it is false.
     */
    private boolean isMulitColumnsSelectDragPermited = false;    // 是否允许拖动选择多列

    /**
     * Anchor column of the selection; the editable cell stays on this column during a drag.
     */
    private int startMultiSelectIndex = 0;    // 拖动选择多列的起始列

    /**
     * Column last reached by a selection drag; also fed, through Math.min with the anchor, into
     * the popup menu's column argument.
     */
    private int endMultiSelectIndex = 0;    // 拖动选择多列的结束列

    private boolean isDragPermited = false;    // 标志是否允许拖动

    /**
     * Column whose width is being dragged; reset to 0 on release.
     */
    private int dragColumnIndex = 0;    // 拖动改变宽度的列索引

    /**
     * The tooltip and its window are created on the first showToolTip call and reused afterwards.
     */
    private JToolTip columnTip = null;

    private JWindow tipWindow = null;

    public GridColumnMouseHandler(GridColumn gridColumn) {
        this.gridColumn = gridColumn;
    }

    public void setStartMultiSelectIndex(int startMultiSelectIndex) {
        this.startMultiSelectIndex = startMultiSelectIndex;
    }

    public void setEndMultiSelectIndex(int endMultiSelectIndex) {
        this.endMultiSelectIndex = endMultiSelectIndex;
    }

    /**
     * Each boundary test is tried before the inside test, so a press within 2 px inside a right
     * edge starts a width drag rather than a selection.
     */
    public void mousePressed(MouseEvent evt) {
        if (!gridColumn.isEnabled()) {
            return;
        }
        ReportPane reportPane = gridColumn.getReportPane();
        ElementCase elementcase = reportPane.getEditingElementCase();
        // Ends any active cell edit before the selection or the widths change.
        reportPane.getGrid().stopEditing();

        int x = evt.getX();
        int y = evt.getY();
        boolean isShift = evt.isShiftDown();
        boolean isCtrl = evt.isControlDown();
        boolean isRight = SwingUtilities.isRightMouseButton(evt);
        ColumnRow eventColumnRow = GridUtils.getAdjustEventColumnRow(reportPane, x, y);

        // 报表是有终点的，选择到最后一列之后就禁止操作了
        // 如果允许无限延伸，是无限宽度的，所以可以松手
        if (!reportPane.isColumnEndless()) {
            // Holds the last column index, so a press one column past the content (index
            // getColumnCount()) is still accepted; with 5 columns, column 5 passes and column 6
            // returns.
            int columnCount = elementcase.getColumnCount() - 1;

            if (eventColumnRow.getColumn() > columnCount + 1) {
                return;
            }
        }

        // The scan below rebuilds header x positions from widths, starting at the pane's left
        // edge.
        DynamicValueList list_Width = ReportHelper.getColumnWidthList(elementcase);

        int horizontal_Value = reportPane.getGrid().getHorizontalValue();
        int horizontal_Max = horizontal_Value
                + reportPane.getGrid().getHorizontalExtent() + 1;
        int colbegin = reportPane.getGrid().getHorizontalBeginValue();

        double cellPos = 0;
        double last_Width = 0;
        // It runs one column past the visible extent so the edge of a partly shown last column can
        // still be hit.
        for (int i = colbegin; i <= horizontal_Max; i++) {
            // When the scan would start at column 0, it jumps to the scrolled-to column, so
            // cellPos 0 lines up with the first visible column.
            if (i == 0) {
                i = horizontal_Value;
            }
            cellPos = cellPos + last_Width;
            last_Width = list_Width.get(i);

            double rightPos = 0.0;
            if (last_Width <= 0) {
                // A hidden column is given a 1 px span so it still has a right edge to hit.
                rightPos = cellPos + 1.0;    // 不可见元素 / 隐藏行/列的边界要空1个像素宽进行高亮显示
            } else {
                rightPos = cellPos + last_Width;
            }

            // For example, with cellPos 100 and width 80, rightPos is 180: x=179 starts a width
            // drag of column i, while x=150 selects column i.
            if (isOnSeparatorLineIncludeZero(x, rightPos, last_Width) || isOnNormalSeparatorLine(x, rightPos)) {

                this.dragType = GridUtils.DRAG_WIDTH;
                this.isDragPermited = true;
                this.dragColumnIndex = i;

                // The first figure is the column's own width and the second is
                // list_Width.getRangeValue(0, dragColumnIndex + 1).
                this.showToolTip(evt, this.createToolTipString(list_Width.get(this.dragColumnIndex), list_Width.getRangeValue(0, this.dragColumnIndex + 1)));
                break;
            } else if (x > cellPos && x <= rightPos) {

                this.dragType = GridUtils.DRAG_SELECT_COLUMNS;
                this.isMulitColumnsSelectDragPermited = true;
                this.startMultiSelectIndex = i;    // 起始位置

                this.showToolTip(evt, this.createToolTipString(1));    // 选中的列数
                break;
            }
        }

        // 右键弹出列的Menu
        if (isRight) {
            // 右键点击的列不在已选中的列范围内时，先选中该列
            GridSelection gridSelection = reportPane.getGridSelection();
            // The column is compared with the first and last entries of the selected column index
            // list; outside them, the selection is replaced by that single column.
            gridSelection.setType(GridSelection.CELL);

            IntList gridSelectionColumnIndex = GridUtils.getGridSelectionColumnIndex(gridSelection);

            if (eventColumnRow.getColumn() < gridSelectionColumnIndex.get(0)
                    || eventColumnRow.getColumn() > gridSelectionColumnIndex.get(gridSelectionColumnIndex.size() - 1)) {
                this.doSelectColumn(eventColumnRow.getColumn());
            }

            // After doSelectColumn the anchor and end index are equal, so the menu normally gets
            // the clicked column unless dragColumnIndex is larger.
            JPopupMenu popupMenu =
                    reportPane.createColumnPopupMenu(evt, Math.max(dragColumnIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
            if (popupMenu != null) {
                GUICoreUtils.showPopupMenu(popupMenu, gridColumn, x + 1, y + 1);
            }
        }
        // 单击选择列
        else if (this.dragType == GridUtils.DRAG_SELECT_COLUMNS) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);

            // Shift+Ctrl extends the last selected rectangle and plain Shift extends the first;
            // doShiftSelectColumn resizes the rectangle it is given.
            if (isShift) {
                Rectangle selectionRect = null;
                if (isCtrl) {
                    selectionRect = gridSelection.getLastCellRectangle();
                } else {
                    selectionRect = gridSelection.getFirstCellRectangle();
                }

                this.doShiftSelectColumn(reportPane, x, y, selectionRect);
            } else if (isCtrl) {
                this.doControlSelectColumn(reportPane, x, y);
            } else {
                // A plain click uses the unadjusted event column, unlike the Shift and Ctrl paths.
                this.doSelectColumn(GridUtils.getEventColumnRow(reportPane, x, y).getColumn());
            }
        }
        gridColumn.getReportPane().repaint();
    }

    // 鼠标选择时，按住shift，选择列
    private void doShiftSelectColumn(ReportPane reportPane, double x, double y, Rectangle selectionRect) {
        ColumnRow eventColumnRow = GridUtils.getAdjustEventColumnRow(reportPane, x, y);

        int oldColumn = eventColumnRow.getColumn();
        int oldRow = eventColumnRow.getRow();

        Rectangle editRect = reportPane.getGridSelection().getEditRectangle();
        int rangeStart = editRect.x;
        if (eventColumnRow.getColumn() >= editRect.x) {
            eventColumnRow = ColumnRow.valueOf(eventColumnRow.getColumn() + 1, eventColumnRow.getRow());
        } else {
            rangeStart += 1;    // 当event位于当前选中的左边时，做Shift不选中当前单元格，区域需要+1
        }

        // 得到真正的Ec报表范围的最后一行
        ColumnRow adjustLastColumnRowOfReportPane = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
        int lastRow = adjustLastColumnRowOfReportPane.getRow();

        Rectangle newRect =
                new Rectangle(Math.min(rangeStart, eventColumnRow.getColumn()), 0,
                        Math.max(editRect.width, Math.abs(rangeStart - eventColumnRow.getColumn())), lastRow);

        selectionRect.setBounds(newRect.x, newRect.y, newRect.width, newRect.height);

        // Uses the click position saved before the +1 bump.
        reportPane.ensureColumnRowVisible(oldColumn, oldRow);
    }

    // 鼠标选择时，按住Ctrl，选择列
    private void doControlSelectColumn(ReportPane reportPane, double x, double y) {
        ColumnRow eventColumnRow;
        CellElement editCellElement;
        Rectangle editRect;
        ElementCase elementCase = reportPane.getEditingElementCase();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        // 得到真正的Ec报表范围的最后一行
        ColumnRow adjustLastColumnRowOfReportPane = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
        int lastRow = adjustLastColumnRowOfReportPane.getRow();

        eventColumnRow = GridUtils.getAdjustEventColumnRow(reportPane, x, y);

        editCellElement = elementCase.getCellElement(eventColumnRow.getColumn(), 0);

        if (editCellElement == null) {
            gridSelection.setEditBounds(eventColumnRow.getColumn(), 0, 1, 1);
            editRect = new Rectangle(eventColumnRow.getColumn(), 0, 1, lastRow);
            gridSelection.addCellRectangle(editRect);
        } else {
            gridSelection.setEditBounds(editCellElement.getColumn(),
                    editCellElement.getRow(), 1, editCellElement.getRowSpan());
            editRect = new Rectangle(editCellElement.getColumn(), 0, 1, lastRow);
            gridSelection.addCellRectangle(editRect);
        }
        reportPane.setGridSelection(gridSelection);
        // Runs after the selection is stored back so it sees the new edit rectangle.
        this.dealCellSelection(reportPane);    // 当有RowSpan或ColumnSpan时，需要把可编辑rect下移

        reportPane.ensureColumnRowVisible(eventColumnRow.getColumn(), eventColumnRow.getRow());
    }

    /**
     * 鼠标松开处理
     */
    public void mouseReleased(MouseEvent evt) {

        if (!gridColumn.isEnabled()) {
            return;
        }
        ReportPane report = gridColumn.getReportPane();
        report.getGrid().stopEditing();

        // Runs on every enabled release, so both drag kinds end here whichever one was active.
        this.isMulitColumnsSelectDragPermited = false;
        this.isDragPermited = false;
        this.hideToolTip();

        if (this.dragType == GridUtils.DRAG_WIDTH) {

            // 只有选中的都是整列时，才把拖动列的宽度同步到所有选中的列
            GridSelection gridSelection = report.getGridSelection();
            // Stays true only when the selection type is CELL and every rectangle is at least as
            // tall as the report's last row, which means whole columns; an empty rectangle list
            // also leaves it true.
            boolean isAllCell = true;
            if (gridSelection.getType() == GridSelection.CELL) {
                int size = GridUtils.getAdjustLastColumnRowOfReportPane(report).getRow();
                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    Rectangle rect = gridSelection.getCellRectangle(i);
                    if (rect.height < size) {
                        isAllCell = false;
                        break;
                    }
                }
            } else {
                isAllCell = false;
            }
            // The width is copied only if the dragged column is among the selected ones. For
            // example, with columns 2, 3 and 4 selected and column 3 dragged to 120, all three
            // become 120; dragging column 7 changes nothing else.
            if (isAllCell) {
                IntList ilist = GridUtils.getGridSelectionColumnIndex(gridSelection);
                DynamicValueList list_Width = ReportHelper.getColumnWidthList(report.getEditingElementCase());
                int wi = list_Width.get(dragColumnIndex);
                for (int i = 0; i < ilist.size(); i++) {
                    if (ilist.get(i) == dragColumnIndex) {
                        for (int j = 0; j < ilist.size(); j++) {
                            list_Width.set(ilist.get(j), wi);
                        }
                    }
                }
            }
            report.getVerticalScrollBar().setValue(report.getVerticalScrollBar().getValue());
            report.getHorizontalScrollBar().setValue(report.getHorizontalScrollBar().getValue());
        }
        this.dragType = GridUtils.DRAG_NONE;
        this.dragColumnIndex = 0;

        // A data change and an undo record are issued for selection-only releases too.
        report.fireReportDataChanged();

        report.undoRecord();
    }

    /**
     * 鼠标拖动处理
     */
    public void mouseDragged(MouseEvent evt) {
        if (!gridColumn.isEnabled()) {
            return;
        }
        ReportPane report = gridColumn.getReportPane();
        ElementCase elementcase = report.getEditingElementCase();
        // Right-button drags are ignored, so a right press never stretches a selection or resizes
        // a column.
        if (dragType == GridUtils.DRAG_NONE || SwingUtilities.isRightMouseButton(evt)) {
            return;
        }
        GridSelection gridSelection = report.getGridSelection();
        report.getGrid().stopEditing();

        int x = evt.getX();
        int y = evt.getY();
        if (x < 0) {
            // Clamping x at 0 makes a drag past the header's left edge act on the first visible
            // column.
            x = 0;
        }

        if (this.dragType == GridUtils.DRAG_SELECT_COLUMNS) {
            if (!this.isMulitColumnsSelectDragPermited) {
                return;
            }

            int columnCount = elementcase.getColumnCount() - 1;
            ColumnRow eventColumnRow = GridUtils.getAdjustEventColumnRow(report, x, y);
            // 报表是有终点的，选择到最后一列之后就禁止操作了
            // 如果允许无限延伸，是无限宽度的，所以可以松手
            if (!report.isColumnEndless() && eventColumnRow.getColumn() > columnCount + 1) {
                return;
            }

            this.endMultiSelectIndex = eventColumnRow.getColumn();

            Rectangle editRect = null;
            Rectangle selectionRect = null;
            // The last row is used as the height, so the selection spans whole columns.
            int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(report).getRow();
            // The rectangle always starts at the smaller index and spans both ends. Anchor 2 with
            // end 5 and anchor 5 with end 2 both give x=2 and width 4, but the edit cell stays on
            // the anchor.
            if (this.endMultiSelectIndex > this.startMultiSelectIndex) {
                int size = this.endMultiSelectIndex - this.startMultiSelectIndex + 1;
                editRect = new Rectangle(this.startMultiSelectIndex, 0, 1, 1);
                selectionRect = new Rectangle(this.startMultiSelectIndex, 0, size, lastRow);
            } else if (this.endMultiSelectIndex < this.startMultiSelectIndex) {
                int size = this.startMultiSelectIndex - this.endMultiSelectIndex + 1;
                editRect = new Rectangle(this.startMultiSelectIndex, 0, 1, 1);
                selectionRect = new Rectangle(this.endMultiSelectIndex, 0, size, lastRow);
            } else {
                editRect = new Rectangle(this.startMultiSelectIndex, 0, 1, 1);
                selectionRect = new Rectangle(this.startMultiSelectIndex, 0, 1, lastRow);
            }
            gridSelection.setType(GridSelection.CELL);
            gridSelection.setEditBounds((int) editRect.getX(), (int) editRect.getY(), (int) editRect.getWidth(), (int) editRect.getHeight());

            gridSelection.setOnlyCellBounds((int) selectionRect.getX(), (int) selectionRect.getY(), (int) selectionRect.getWidth(), (int) selectionRect.getHeight());

            this.dealCellSelection(report);

            // 发出选中列的事件
            report.fireGridSelectionChanged();

            // The column count includes both ends, so |5-2|+1 shows "4C".
            this.updateToolTipText(this.createToolTipString(Math.abs(this.startMultiSelectIndex - this.endMultiSelectIndex) + 1));
        } else if (this.dragType == GridUtils.DRAG_WIDTH) {
            if (!this.isDragPermited) {
                return;
            }

            DynamicValueList list_Width = ReportHelper.getColumnWidthList(elementcase);
            int horizontal_Value = report.getGrid().getHorizontalValue();
            int horizontal_Max = horizontal_Value
                    + report.getGrid().getHorizontalExtent() + 1;
            int colbegin = report.getGrid().getHorizontalBeginValue();

            // This scan uses int positions, unlike the double positions in mousePressed.
            int cellPos = 0;
            int old_cellPos = 0;
            int last_Width = 0;
            for (int i = colbegin; i <= horizontal_Max; i++) {
                if (i == 0) {
                    i = horizontal_Value;
                }

                cellPos = cellPos + last_Width;
                last_Width = list_Width.get(i);
                int rightPos = 0;
                if (last_Width <= 0) {
                    rightPos = cellPos + 1;   // 不可见元素 / 隐藏行/列的边界要空1个像素宽进行高亮显示
                } else {
                    rightPos = cellPos + last_Width;
                }

                if (i == this.dragColumnIndex) {
                    // Records the dragged column's left edge the first time the scan reaches it.
                    old_cellPos = cellPos;
                }

                // Right of the dragged column's left edge, its width becomes x - old_cellPos, so
                // with the edge at 300 and x at 340 the width is 40. Inside an earlier column,
                // that column is cut at x, and the columns after it up to the dragged one drop to
                // 0, so the dragged edge stays at x. Past the last scanned column nothing changes.
                if (x >= cellPos && x < rightPos) {
                    int newWidth = x - old_cellPos;

                    if (i >= this.dragColumnIndex) {
                        list_Width.set(this.dragColumnIndex, newWidth);
                    } else {
                        list_Width.set(i, x - cellPos);
                        for (int j = this.dragColumnIndex; j > i; j--) {
                            list_Width.set(j, 0);    // 拖到左边的列时，把中间的列宽度清为0
                        }
                    }
                    break;
                }
            }
            // Refreshes the tooltip with the width just written.
            this.updateToolTipText(this.createToolTipString(list_Width.get(this.dragColumnIndex), list_Width.getRangeValue(0, this.dragColumnIndex + 1)));
        }
        gridColumn.getReportPane().repaint();
    }

    /**
     * 鼠标移动处理
     */
    public void mouseMoved(MouseEvent evt) {
        if (!gridColumn.isEnabled()) {
            return;
        }
        ReportPane report = gridColumn.getReportPane();

        ElementCase elementcase = report.getEditingElementCase();

        int x = evt.getX();

        // The select cursor is the default, replaced below when the pointer is on a column edge.
        gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                BaseUtils.readImage("/com/fr/base/images/cell/cursor/cursor_hselect.gif"), new Point(16, 16), "hor_select"));

        DynamicValueList list_Width = ReportHelper.getColumnWidthList(elementcase);
        int horizontal_Value = report.getGrid().getHorizontalValue();
        int horizontal_Max = horizontal_Value
                + report.getGrid().getHorizontalExtent() + 1;
        int colbegin = report.getGrid().getHorizontalBeginValue();

        double cellPos = 0;
        double last_Width = 0;
        for (int i = colbegin; i < horizontal_Max; i++) {
            if (i == 0) {
                i = horizontal_Value;
            }
            cellPos = cellPos + last_Width;
            last_Width = list_Width.get(i);
            double rightPos;
            if (last_Width <= 0.0D) {
                rightPos = cellPos + 1;
            } else {
                rightPos = cellPos + last_Width;
            }

            // The zero-width test runs first, so for a hidden column at cellPos 200 (rightPos
            // 201), x=203 shows the split cursor even though it also lies within ±2 of the edge.
            if (isOnSeparatorLineIncludeZero(x, rightPos, last_Width)) {

                gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                        BaseUtils.readImage("/com/fr/base/images/cell/cursor/cursor_hsplit.gif"), new Point(16, 16), "ver_split"));
                break;
            } else if (isOnNormalSeparatorLine(x, rightPos)) {
                gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                        BaseUtils.readImage("/com/fr/base/images/cell/cursor/cursor_hmove.gif"), new Point(16, 16), "ver_move"));
                break;
            }
        }
    }

    /**
     * True only for a zero-width column, with the x coordinate i between 2 and 5 px right of its 1
     * px edge.
     */
    private boolean isOnSeparatorLineIncludeZero(double i, double rightPos, double last_Width) {
        return (last_Width == 0 && (i >= rightPos + 2 && i <= rightPos + 5));
    }

    /**
     * Accepts the x coordinate i within 2 px on either side of the edge.
     */
    private boolean isOnNormalSeparatorLine(double i, double rightPos) {
        return (i >= rightPos - 2 && i <= rightPos + 2);
    }

    /**
     * Centers the window on the event x in screen coordinates, clamped to the range from 0 to
     * screen width minus tip width, and places it tip height plus 2 px above the header's top;
     * with p.x=500 and a tip 80 wide, x is 460.
     */
    private void showToolTip(MouseEvent evt, String toolTipText) {
        if (tipWindow == null) {
            tipWindow = new JWindow();

            columnTip = gridColumn.createToolTip();
            tipWindow.getContentPane().add(columnTip, BorderLayout.CENTER);
        }

        columnTip.setTipText(toolTipText);

        // 使窗口的中心与event在同一水平位置
        Point p = new Point(evt.getX(), 0);
        SwingUtilities.convertPointToScreen(p, gridColumn);
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension d = columnTip.getPreferredSize();
        int cellw = d.width;
        int cellh = d.height;
        int x = Math.max(0, Math.min(p.x - cellw / 2,
                sd.width - cellw));
        int y = p.y - cellh - 2;

        tipWindow.setLocation(x, y);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    private void hideToolTip() {
        if (tipWindow != null) {
            tipWindow.setVisible(false);
        }
    }

    /**
     * Does nothing until showToolTip has created the tip. The tip is then resized and the window
     * repacked, since the text length changes during a drag.
     */
    private void updateToolTipText(String toolTipText) {
        if (columnTip == null) {
            return;
        }
        columnTip.setTipText(toolTipText);
        columnTip.setSize(columnTip.getPreferredSize());
        tipWindow.pack();
        tipWindow.repaint();
    }

    /**
     * Produces "Width: current/all" followed by the localized pixel unit, with both numbers
     * formatted by Utils.doubleToString.
     */
    private String createToolTipString(double currentWidth, double allwidth) {
        return new StringBuffer().append(Inter.getLocText("Width")).append(": ")
                .append(Utils.doubleToString(currentWidth)).append("/").append(Utils.doubleToString(allwidth)).append(
                Inter.getLocText("px")).toString();
    }

    /**
     * Produces a count followed by "C", such as "3C".
     */
    private String createToolTipString(int selectedColumnCount) {
        return new StringBuffer().append(selectedColumnCount).append("C").toString();
    }

    /**
     * Sets both the anchor and the end index to the column, so a following drag extends from it.
     * The edit cell goes to row 0 and the selection to the whole column height.
     */
    private void doSelectColumn(int columnIndex) {
        ReportPane report = gridColumn.getReportPane();
        GridSelection gridSelection = report.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        this.endMultiSelectIndex = columnIndex;
        this.startMultiSelectIndex = columnIndex;

        // 得到真正的Ec报表范围的最后一行
        ColumnRow adjustLastColumnRowOfReportPane = GridUtils.getAdjustLastColumnRowOfReportPane(report);
        int lastRow = adjustLastColumnRowOfReportPane.getRow();

        // editrect
        gridSelection.setEditBounds(columnIndex, 0, 1, 1);

        // selectionRect
        gridSelection.setOnlyCellBounds(columnIndex, 0, 1, lastRow);

        this.dealCellSelection(report);    // 当有RowSpan或ColumnSpan时，需要把可编辑rect下移

        // 发出选中列的事件
        report.fireGridSelectionChanged();
    }

    // 当有RowSpan或ColumnSpan时，把可编辑rect下移到不是合并单元格的位置
    private void dealCellSelection(ReportPane report) {
        GridSelection gridSelection = report.getGridSelection();
        if (gridSelection.getType() == 1) {
            return;
        }

        ElementCase elementcase = report.getEditingElementCase();

        Rectangle editRect = gridSelection.getEditRectangle();
        int c = editRect.x;
        int r = editRect.y;

        int width = editRect.width;
        int height = editRect.height;

        CellElement activeCellElement = elementcase.getCellElement(c, r);
        while (activeCellElement != null) {
            if (activeCellElement.getRowSpan() != 1 || activeCellElement.getColumnSpan() != 1) {
                r = r + activeCellElement.getRowSpan();
                activeCellElement = elementcase.getCellElement(c, r);
            } else {
                break;
            }
        }
        // Writes into the rectangle returned by getEditRectangle, keeping its width and height.
        editRect.setBounds(c, r, width, height);
    }
}
