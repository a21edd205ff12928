/*
 * Paints the cell area of a ReportPane and handles clicks and in-place text editing. The pane's
 * scroll bar values give the first column and row drawn at the top-left corner. Column widths and
 * row heights come from ReportHelper lists, and cellBounds turns a column/row range into pixels
 * relative to that corner. A mouse press first ends any open edit, then selects the clicked area
 * and, on a double click, opens a JTextField over it. stopEditing writes the text back and records
 * an undo step only when the value changed.
 */
package com.fr.cell;

import com.fr.base.ColumnRow;
import com.fr.base.Style;
import com.fr.cell.core.GridUtils;
import com.fr.report.CellElement;
import com.fr.report.ElementCase;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * ReportPane中画格子的网格. 左上角是滚到的第一列(水平值)和第一行(垂直值).
 * 单击选中格子, 双击在格子上输入文字, 回车或stopEditing时写进格子.
 */
public class Grid extends JComponent {
    private static final Color LINE_COLOR = new Color(0xD0D7E5);
    private static final Color SELECTION_COLOR = new Color(0x33, 0x66, 0xCC, 0x30);

    private ReportPane reportPane;
    /**
     * Non-null only while an edit is open; stopEditing uses it as the editing flag.
     */
    private JTextField editor = null;
    /**
     * Column and row the open editor writes back to, set by startEditing.
     */
    private int editingColumn;
    private int editingRow;

    public Grid(ReportPane reportPane) {
        this.reportPane = reportPane;
        setLayout(null);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                stopEditing();
                ColumnRow cr = GridUtils.getEventColumnRow(Grid.this.reportPane, e.getX(), e.getY());
                CellElement ce = Grid.this.reportPane.getEditingElementCase().getCellElement(cr.getColumn(), cr.getRow());
                // When an element is found at the clicked position, its own column, row and spans
                // are selected, so a click anywhere in a spanned element selects all of it.
                Rectangle cell = ce == null ? new Rectangle(cr.getColumn(), cr.getRow(), 1, 1)
                        : new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
                GridSelection gridSelection = Grid.this.reportPane.getGridSelection();
                gridSelection.setType(GridSelection.CELL);
                gridSelection.setEditBounds(cell.x, cell.y, cell.width, cell.height);
                gridSelection.setOnlyCellBounds(cell.x, cell.y, cell.width, cell.height);
                Grid.this.reportPane.fireGridSelectionChanged();
                // The first press of a double click has already selected the area, so the second
                // press only opens the editor at the area's top-left.
                if (e.getClickCount() == 2) {
                    startEditing(cell.x, cell.y);
                }
            }
        });
    }

    /**
     * 在格子(column, row)上打开输入框.
     */
    private void startEditing(int column, int row) {
        CellElement ce = reportPane.getEditingElementCase().getCellElement(column, row);
        editingColumn = column;
        editingRow = row;
        editor = new JTextField(ce == null || ce.getValue() == null ? "" : ce.getValue().toString());
        editor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopEditing();
            }
        });
        // The editor covers the element's whole spanned area in pixels, or one cell when the
        // position is empty.
        editor.setBounds(ce == null ? cellBounds(column, row, 1, 1)
                : cellBounds(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan()));
        add(editor);
        editor.requestFocusInWindow();
        repaint();
    }

    /**
     * 结束输入: 输入框的文字写进格子(没有格子时新建一个), 有改动时发出数据改变并记下撤销.
     * 没在输入时什么也不做.
     */
    public void stopEditing() {
        if (editor == null) {
            return;
        }
        String text = editor.getText();
        remove(editor);
        editor = null;
        ElementCase ec = reportPane.getEditingElementCase();
        CellElement ce = ec.getCellElement(editingColumn, editingRow);
        Object old = ce == null ? null : ce.getValue();
        // An existing element gets the text, even an empty one, and keeps its style. A new element
        // is created only for non-empty text, so leaving an empty cell blank adds nothing.
        if (ce != null) {
            ce.setValue(text);
        } else if (text.length() > 0) {
            ec.addCellElement(new CellElement(editingColumn, editingRow, 1, 1, text));
        }
        // Compared as strings, with a null old value taken as "", so pressing Enter on an
        // unchanged cell fires no change and records no undo step.
        if (!text.equals(old == null ? "" : old.toString())) {
            reportPane.fireReportDataChanged();
            reportPane.undoRecord();
        }
        repaint();
    }

    /**
     * 水平值: 网格左边的第一列.
     */
    public int getHorizontalValue() {
        return reportPane.getHorizontalScrollBar().getValue();
    }

    public int getVerticalValue() {
        return reportPane.getVerticalScrollBar().getValue();
    }

    /**
     * 从水平值起, 在网格宽度内显示(包括只露出一部分)的列数, 隐藏的列也算.
     */
    public int getHorizontalExtent() {
        // Zero-width hidden columns between the first column and the right edge add nothing to the
        // total but are still counted.
        return countVisible(ReportHelper.getColumnWidthList(reportPane.getEditingElementCase()), getHorizontalValue(), getWidth());
    }

    public int getVerticalExtent() {
        return countVisible(ReportHelper.getRowHeightList(reportPane.getEditingElementCase()), getVerticalValue(), getHeight());
    }

    /**
     * 网格开始画的列, 就是滚到的第一列(没有冻结的列).
     */
    public int getHorizontalBeginValue() {
        return getHorizontalValue();
    }

    public int getVerticalBeginValue() {
        return getVerticalValue();
    }

    /**
     * 从start起, 在size像素内露出的项数.
     */
    static int countVisible(DynamicValueList sizes, int start, int size) {
        int index = start;
        // Adds sizes until the running total reaches size, counting the partly shown last item.
        // For example, with widths of 64 and size 150 the totals are 64, 128 and 192, so the
        // result is 3. A size of 0 or less gives 0.
        for (int pos = 0; pos < size; index++) {
            pos += sizes.get(index);
        }
        return index - start;
    }

    /**
     * 格子区域(列, 行, 列数, 行数)在网格上的像素位置.
     */
    private Rectangle cellBounds(int column, int row, int columnSpan, int rowSpan) {
        ElementCase ec = reportPane.getEditingElementCase();
        DynamicValueList widths = ReportHelper.getColumnWidthList(ec);
        DynamicValueList heights = ReportHelper.getRowHeightList(ec);
        return new Rectangle(offset(widths, getHorizontalValue(), column), offset(heights, getVerticalValue(), row),
                widths.getRangeValue(column, column + columnSpan), heights.getRangeValue(row, row + rowSpan));
    }

    private static int offset(DynamicValueList sizes, int first, int index) {
        // Pixel offset of index from the first shown item, negative for an index before it. With
        // first 2 and widths of 64, index 5 gives 192 and index 0 gives -128.
        return index >= first ? sizes.getRangeValue(first, index) : -sizes.getRangeValue(index, first);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        ElementCase ec = reportPane.getEditingElementCase();
        DynamicValueList widths = ReportHelper.getColumnWidthList(ec);
        DynamicValueList heights = ReportHelper.getRowHeightList(ec);
        int hv = getHorizontalValue();
        int vv = getVerticalValue();
        int columnEnd = hv + getHorizontalExtent();
        int rowEnd = vv + getVerticalExtent();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(LINE_COLOR);
        // Each line is drawn one pixel inside the end of its column, so a zero-width column draws
        // its line over the previous one.
        for (int c = hv, x = 0; c < columnEnd; c++) {
            x += widths.get(c);
            g2d.drawLine(x - 1, 0, x - 1, getHeight());
        }
        for (int r = vv, y = 0; r < rowEnd; r++) {
            y += heights.get(r);
            g2d.drawLine(0, y - 1, getWidth(), y - 1);
        }
        // The set skips an element already painted when getCellElement returns it again for
        // another position it spans.
        Set painted = new HashSet();
        for (int r = vv; r < rowEnd; r++) {
            for (int c = hv; c < columnEnd; c++) {
                CellElement ce = ec.getCellElement(c, r);
                if (ce != null && painted.add(ce)) {
                    paintCell(g2d, ce);
                }
            }
        }
        GridSelection gridSelection = reportPane.getGridSelection();
        g2d.setColor(SELECTION_COLOR);
        // Selected areas are filled with a translucent color over the painted cells; the edit area
        // then gets a 2-pixel black frame on top.
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle rect = gridSelection.getCellRectangle(i);
            g2d.fill(cellBounds(rect.x, rect.y, rect.width, rect.height));
        }
        Rectangle edit = gridSelection.getEditRectangle();
        Rectangle bounds = cellBounds(edit.x, edit.y, edit.width, edit.height);
        g2d.setColor(Color.BLACK);
        g2d.setStroke(new BasicStroke(2));
        g2d.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    private void paintCell(Graphics2D g2d, CellElement ce) {
        Rectangle bounds = cellBounds(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
        // Elements with an empty pixel area, such as those lying only in hidden columns or rows,
        // are not drawn.
        if (bounds.width <= 0 || bounds.height <= 0) {
            return;
        }
        Style style = ce.getStyle();
        g2d.setColor(style.getBackground() == null ? Color.WHITE : style.getBackground());
        g2d.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        if (style.getBorderWidth() > 0) {
            g2d.setColor(style.getBorderColor());
            g2d.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
        if (ce.getValue() != null) {
            // A child Graphics clipped to the cell keeps long text inside it. The baseline centres
            // the ascent: a height of 19 with an ascent of 11 gives (19 + 11) / 2 - 1 = 14.
            Graphics2D cg = (Graphics2D) g2d.create(bounds.x, bounds.y, bounds.width, bounds.height);
            cg.setColor(Color.BLACK);
            cg.drawString(ce.getValue().toString(), 2, (bounds.height + cg.getFontMetrics().getAscent()) / 2 - 1);
            cg.dispose();
        }
    }
}
