/*
 * Builds a small WorkSheet in memory and shows it in a ReportPane inside a window. The sheet holds
 * a title merged across four columns, above a header row and three data rows. The frame is created
 * inside invokeLater so the Swing work runs on the event dispatch thread.
 */
package com.fr.example;

import com.fr.base.Style;
import com.fr.cell.ReportPane;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * 例子: 一张小报表放在ReportPane里, 显示在窗口中. 在列头和行头上点击, Shift/Ctrl点击或拖动选择整列整行,
 * 拖动分隔线改列宽行高, 右键插入或删除列行, Ctrl+Z撤销.
 */
public class GridExample {

    public static void main(String[] args) {
        final WorkSheet sheet = new WorkSheet();
        // Column 0, row 0, spanning 4 columns and 1 row, so it sits over the four header columns.
        CellElement title = new CellElement(0, 0, 4, 1, "Sales by region");
        title.setStyle(new Style(new Color(0xFFF2CC), 1, Color.GRAY));
        sheet.addCellElement(title);
        String[] header = {"Region", "Q1", "Q2", "Q3"};
        String[][] data = {{"North", "120", "135", "150"}, {"South", "98", "110", "104"}, {"East", "143", "139", "160"}};
        // The header goes in row 1 and data row r in sheet row r + 2, filled column by column.
        for (int c = 0; c < header.length; c++) {
            sheet.addCellElement(new CellElement(c, 1, 1, 1, header[c]));
            for (int r = 0; r < data.length; r++) {
                sheet.addCellElement(new CellElement(c, r + 2, 1, 1, data[r][c]));
            }
        }
        // Only column 0 and row 0 are resized; the other columns and rows are left unchanged.
        sheet.getColumnWidthList().set(0, 100);
        sheet.getRowHeightList().set(0, 28);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("GridExample");
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                frame.getContentPane().add(new ReportPane(sheet));
                frame.setSize(640, 400);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
