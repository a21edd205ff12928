/*
 * Paints the row header to the left of the grid for the rows the Grid currently shows, starting at
 * its vertical value. Rows are numbered from 1 and shaded when GridUtils reports them as selected,
 * using colors shared from GridColumn. Zero-height rows get no number but still a border line.
 * Mouse presses and drags go to a GridRowMouseHandler built on this component.
 */
package com.fr.cell;

import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridRowMouseHandler;
import com.fr.cell.core.GridUtils;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * 网格左边的行头: 画出行号(从1开始), 选中的行加深; 点击, 拖动和右键由GridRowMouseHandler处理.
 */
public class GridRow extends JComponent {
    private ReportPane reportPane;

    public GridRow(ReportPane reportPane) {
        this.reportPane = reportPane;
        GridRowMouseHandler handler = new GridRowMouseHandler(this);
        addMouseListener(handler);
        addMouseMotionListener(handler);
        // Only the width of 40 is used: ReportPane.doLayout takes it for the header and sets the
        // height itself.
        setPreferredSize(new Dimension(40, 0));
    }

    public ReportPane getReportPane() {
        return reportPane;
    }

    protected void paintComponent(Graphics g) {
        Grid grid = reportPane.getGrid();
        DynamicValueList heights = ReportHelper.getRowHeightList(reportPane.getEditingElementCase());
        IntList selected = GridUtils.getGridSelectionRowIndex(reportPane.getGridSelection());
        FontMetrics fm = g.getFontMetrics();
        g.setColor(GridColumn.HEADER_COLOR);
        g.fillRect(0, 0, getWidth(), getHeight());
        int end = grid.getVerticalValue() + grid.getVerticalExtent();
        for (int r = grid.getVerticalValue(), y = 0; r < end; r++) {
            int h = heights.get(r);
            if (h > 0) {
                if (selected.contain(r)) {
                    g.setColor(GridColumn.SELECTED_COLOR);
                    g.fillRect(0, y, getWidth(), h);
                }
                String name = String.valueOf(r + 1);
                g.setColor(Color.BLACK);
                // The number is centred in the row's band; y is the running height sum, matching
                // the grid's horizontal lines.
                g.drawString(name, (getWidth() - fm.stringWidth(name)) / 2, y + (h + fm.getAscent()) / 2 - 1);
            }
            y += h;
            g.setColor(GridColumn.BORDER_COLOR);
            g.drawLine(0, y - 1, getWidth(), y - 1);
        }
        g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
    }
}
