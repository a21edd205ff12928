/*
 * Paints the column header above the grid for the columns the Grid currently shows, starting at
 * its horizontal value. Each column with width gets its letter name centred and is shaded when
 * GridUtils reports it among the selected columns. Zero-width columns get no name but still a
 * border line. Mouse presses and drags go to a GridColumnMouseHandler built on this component.
 */
package com.fr.cell;

import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridColumnMouseHandler;
import com.fr.cell.core.GridUtils;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * 网格上方的列头: 画出列的字母(A, B, ..., Z, AA, ...), 选中的列加深; 点击, 拖动和右键由GridColumnMouseHandler处理.
 */
public class GridColumn extends JComponent {
    static final Color HEADER_COLOR = new Color(0xEEF2F8);
    static final Color SELECTED_COLOR = new Color(0xBFD1EE);
    static final Color BORDER_COLOR = new Color(0x9EB6CE);

    private ReportPane reportPane;

    public GridColumn(ReportPane reportPane) {
        this.reportPane = reportPane;
        GridColumnMouseHandler handler = new GridColumnMouseHandler(this);
        addMouseListener(handler);
        addMouseMotionListener(handler);
        // Only the height of 20 is used: ReportPane.doLayout takes it for the header and sets the
        // width itself.
        setPreferredSize(new Dimension(0, 20));
    }

    public ReportPane getReportPane() {
        return reportPane;
    }

    /**
     * 第column列(从0开始)的字母: 0为A, 25为Z, 26为AA.
     */
    private static String getColumnName(int column) {
        StringBuffer sb = new StringBuffer();
        // Bijective base 26. For column 27, c = 28 gives 'B' from (28 - 1) % 26 = 1; then c = 27 /
        // 26 = 1 gives 'A' in front, so the name is AB.
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    protected void paintComponent(Graphics g) {
        Grid grid = reportPane.getGrid();
        DynamicValueList widths = ReportHelper.getColumnWidthList(reportPane.getEditingElementCase());
        IntList selected = GridUtils.getGridSelectionColumnIndex(reportPane.getGridSelection());
        FontMetrics fm = g.getFontMetrics();
        g.setColor(HEADER_COLOR);
        g.fillRect(0, 0, getWidth(), getHeight());
        int end = grid.getHorizontalValue() + grid.getHorizontalExtent();
        // x is the same running width sum Grid.paintComponent uses, so header borders line up with
        // the grid lines.
        for (int c = grid.getHorizontalValue(), x = 0; c < end; c++) {
            int w = widths.get(c);
            if (w > 0) {
                if (selected.contain(c)) {
                    g.setColor(SELECTED_COLOR);
                    g.fillRect(x, 0, w, getHeight());
                }
                String name = getColumnName(c);
                g.setColor(Color.BLACK);
                g.drawString(name, x + (w - fm.stringWidth(name)) / 2, (getHeight() + fm.getAscent()) / 2 - 1);
            }
            x += w;
            g.setColor(BORDER_COLOR);
            g.drawLine(x - 1, 0, x - 1, getHeight());
        }
        // Bottom border separating the header from the grid.
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }
}
