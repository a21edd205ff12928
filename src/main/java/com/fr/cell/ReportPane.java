/*
 * Lays out the column header, row header, grid and two scroll bars around one ElementCase and
 * keeps them in step. The scroll bar values are the first column and row the grid draws. Changes
 * to cells, sizes or scrolling recompute the scroll ranges and repaint. Grid, headers and menus
 * edit the case through this pane and report back with fireReportDataChanged and undoRecord. Undo
 * keeps a list of clones whose last entry is the current state; Ctrl+Z drops that entry and swaps
 * in a clone of the one before.
 */
package com.fr.cell;

import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridUtils;
import com.fr.report.ElementCase;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;

/**
 * 编辑一个ElementCase的报表面板: 上方列头(GridColumn), 左边行头(GridRow), 中间网格(Grid), 右边和下方的滚动条.
 * 滚动条的值是网格左上角的列和行. 每次undoRecord记下网格的样子, Ctrl+Z回到上一次记下的样子.
 */
public class ReportPane extends JComponent {
    private static final int UNDO_LIMIT = 50;

    private ElementCase editingElementCase;
    private Grid grid;
    private GridColumn gridColumn;
    private GridRow gridRow;
    private JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    private JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    private GridSelection gridSelection = new GridSelection();
    // 列(行)是否无限延伸; 不延伸时只能选到格子占到的最后一列(行)的下一列(行)
    private boolean columnEndless = true;
    private boolean rowEndless = true;
    /**
     * Recorded clones of the edited case, oldest first.
     */
    private List undoList = new ArrayList();

    public ReportPane(ElementCase elementCase) {
        this.editingElementCase = elementCase;
        grid = new Grid(this);
        gridColumn = new GridColumn(this);
        gridRow = new GridRow(this);
        add(gridColumn);
        add(gridRow);
        add(grid);
        add(verticalScrollBar);
        add(horizontalScrollBar);
        AdjustmentListener scrolled = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Scrolling moves cells out from under an open editor, so the edit is committed
                // first.
                grid.stopEditing();
                // While the thumb is being dragged the range is left alone; on release it is
                // recomputed, so an endless range can grow.
                if (!e.getValueIsAdjusting()) {
                    refreshScrollBars();
                }
                repaint();
            }
        };
        verticalScrollBar.addAdjustmentListener(scrolled);
        horizontalScrollBar.addAdjustmentListener(scrolled);
        // Bound for the whole focused window, so Ctrl+Z works while the grid, a header or a scroll
        // bar has focus.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        getActionMap().put("undo", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
        // Records the starting state as the first undo entry, which undo never removes.
        undoRecord();
    }

    public ElementCase getEditingElementCase() {
        return editingElementCase;
    }

    public Grid getGrid() {
        return grid;
    }

    public JScrollBar getVerticalScrollBar() {
        return verticalScrollBar;
    }

    public JScrollBar getHorizontalScrollBar() {
        return horizontalScrollBar;
    }

    public GridSelection getGridSelection() {
        return gridSelection;
    }

    public void setGridSelection(GridSelection gridSelection) {
        this.gridSelection = gridSelection;
        fireGridSelectionChanged();
    }

    public boolean isColumnEndless() {
        return columnEndless;
    }

    public void setColumnEndless(boolean columnEndless) {
        this.columnEndless = columnEndless;
        refreshScrollBars();
    }

    public boolean isRowEndless() {
        return rowEndless;
    }

    public void setRowEndless(boolean rowEndless) {
        this.rowEndless = rowEndless;
        refreshScrollBars();
    }

    /**
     * The headers take their preferred height and width, the scroll bars their preferred
     * thickness, and the grid gets the rest. The scroll ranges are then recomputed, because the
     * visible extent depends on the grid's size.
     */
    public void doLayout() {
        int top = gridColumn.getPreferredSize().height;
        int left = gridRow.getPreferredSize().width;
        int bar = verticalScrollBar.getPreferredSize().width;
        int barHeight = horizontalScrollBar.getPreferredSize().height;
        int w = getWidth() - left - bar;
        int h = getHeight() - top - barHeight;
        gridColumn.setBounds(left, 0, w, top);
        gridRow.setBounds(0, top, left, h);
        grid.setBounds(left, top, w, h);
        verticalScrollBar.setBounds(getWidth() - bar, 0, bar, getHeight() - barHeight);
        horizontalScrollBar.setBounds(0, getHeight() - barHeight, getWidth() - bar, barHeight);
        refreshScrollBars();
    }

    private void refreshScrollBars() {
        scrollTo(true, horizontalScrollBar.getValue());
        scrollTo(false, verticalScrollBar.getValue());
    }

    /**
     * 让网格从第value列(行)开始. 无限延伸时总能再往后滚一屏, 否则滚到格子占到的下一列(行)为止.
     */
    private void scrollTo(boolean column, int value) {
        DynamicValueList sizes = column ? ReportHelper.getColumnWidthList(editingElementCase)
                : ReportHelper.getRowHeightList(editingElementCase);
        int extent = Grid.countVisible(sizes, value, column ? grid.getWidth() : grid.getHeight());
        int count = column ? editingElementCase.getColumnCount() : editingElementCase.getRowCount();
        // When endless, the maximum is one screen past the later of the used count and the current
        // value: 10 used columns, value 3 and 8 visible give 18. Otherwise the maximum is the
        // count plus 1.
        int max = (column ? columnEndless : rowEndless) ? Math.max(count, value) + extent : count + 1;
        (column ? horizontalScrollBar : verticalScrollBar).setValues(value, extent, 0, max);
    }

    /**
     * 滚动网格, 让格子(column, row)整个露出来(比网格大时露出左上角).
     */
    public void ensureColumnRowVisible(int column, int row) {
        scrollTo(true, visibleStart(ReportHelper.getColumnWidthList(editingElementCase), grid.getHorizontalValue(), column, grid.getWidth()));
        scrollTo(false, visibleStart(ReportHelper.getRowHeightList(editingElementCase), grid.getVerticalValue(), row, grid.getHeight()));
        repaint();
    }

    /**
     * For an index before the first shown item, that index becomes the first. Otherwise the start
     * moves forward one step at a time until items from start to index fit in size, or index
     * itself is first. For example, with start 0, index 4, widths of 64 and size 200, the sums are
     * 320, 256 and 192, so the start stops at 2.
     */
    private static int visibleStart(DynamicValueList sizes, int value, int index, int size) {
        if (index < value) {
            return index;
        }
        while (value < index && sizes.getRangeValue(value, index + 1) > size) {
            value++;
        }
        return value;
    }

    /**
     * 列头的右键菜单: 在第column列前插入一列, 删除选中的整列(没有选中整列或不含column时删除第column列).
     */
    public JPopupMenu createColumnPopupMenu(MouseEvent evt, int column) {
        return createPopupMenu(true, column);
    }

    /**
     * 行头的右键菜单: 在第row行前插入一行, 删除选中的整行(没有选中整行或不含row时删除第row行).
     */
    public JPopupMenu createRowPopupMenu(MouseEvent evt, int row) {
        return createPopupMenu(false, row);
    }

    private JPopupMenu createPopupMenu(final boolean column, final int index) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem insert = new JMenuItem(Inter.getLocText(column ? "Insert_Column" : "Insert_Row"));
        insert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (column) {
                    editingElementCase.insertColumn(index);
                } else {
                    editingElementCase.insertRow(index);
                }
                dataEdited();
            }
        });
        JMenuItem delete = new JMenuItem(Inter.getLocText(column ? "Delete_Column" : "Delete_Row"));
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The whole selected columns (rows) are deleted only when the clicked one is among
                // them; otherwise only the clicked index is deleted.
                IntList indexes = wholeSelected(column);
                if (!indexes.contain(index)) {
                    indexes.clear();
                    indexes.add(index);
                }
                // Walking from the end means that, for an ascending list, each removal leaves the
                // indexes still to remove unchanged.
                for (int i = indexes.size() - 1; i >= 0; i--) {
                    if (column) {
                        editingElementCase.removeColumn(indexes.get(i));
                    } else {
                        editingElementCase.removeRow(indexes.get(i));
                    }
                }
                dataEdited();
            }
        });
        menu.add(insert);
        menu.add(delete);
        return menu;
    }

    /**
     * 选中的整列(整行)的序号; 选择中有不是整列(整行)的区域时为空.
     */
    private IntList wholeSelected(boolean column) {
        // For columns, an area counts as whole only if its height reaches the adjusted last row
        // from GridUtils; for rows, its width must reach the adjusted last column.
        int size = column ? GridUtils.getAdjustLastColumnRowOfReportPane(this).getRow()
                : GridUtils.getAdjustLastColumnRowOfReportPane(this).getColumn();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle rect = gridSelection.getCellRectangle(i);
            // One partial area empties the result, so the delete action falls back to the clicked
            // index.
            if ((column ? rect.height : rect.width) < size) {
                return new IntList();
            }
        }
        return column ? GridUtils.getGridSelectionColumnIndex(gridSelection) : GridUtils.getGridSelectionRowIndex(gridSelection);
    }

    private void dataEdited() {
        fireReportDataChanged();
        undoRecord();
    }

    /**
     * 选择改变了: 重画网格和表头.
     */
    public void fireGridSelectionChanged() {
        repaint();
    }

    /**
     * 格子, 列宽或行高改变了: 重算滚动范围, 重画.
     */
    public void fireReportDataChanged() {
        refreshScrollBars();
        repaint();
    }

    /**
     * 记下网格现在的样子(格子, 列宽, 行高), Ctrl+Z时回到上一次记下的样子. 最多记UNDO_LIMIT次.
     */
    public void undoRecord() {
        // Past the limit the oldest entry is dropped, so at most 50 states are kept.
        undoList.add(editingElementCase.clone());
        if (undoList.size() > UNDO_LIMIT) {
            undoList.remove(0);
        }
    }

    /**
     * 回到上一次记下的样子, 编辑的网格换成它的副本.
     */
    private void undo() {
        // The one remaining entry is the state to return to, so it is never removed.
        if (undoList.size() < 2) {
            return;
        }
        grid.stopEditing();
        undoList.remove(undoList.size() - 1);
        // The grid, headers and menus read the case through getEditingElementCase, so replacing
        // this field is enough for them to show the restored state.
        editingElementCase = (ElementCase) ((ElementCase) undoList.get(undoList.size() - 1)).clone();
        fireReportDataChanged();
    }
}
