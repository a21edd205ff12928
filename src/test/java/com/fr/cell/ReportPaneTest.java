package com.fr.cell;

import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridUtils;
import com.fr.report.CellElement;
import com.fr.report.ElementCase;
import com.fr.report.WorkSheet;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Real mouse events (Robot) on a shown ReportPane. Columns are 72 px wide, rows 19 px high; x is
 * measured in the column header, y in the row header. Cells: a (A1), b (B2:C2), m (D1:D2), n (A4:B4).
 */
public class ReportPaneTest {
    private static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;
    private static JFrame frame;
    private static Robot robot;
    private ReportPane pane;
    private Component columnHeader;
    private Component rowHeader;

    @BeforeClass
    public static void showFrame() throws Exception {
        robot = new Robot();
        robot.setAutoWaitForIdle(true);
        robot.setAutoDelay(5);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame();
                frame.setBounds(0, 0, 600, 400);
                frame.setVisible(true);
            }
        });
    }

    @AfterClass
    public static void hideFrame() {
        frame.dispose();
    }

    @Before
    public void newPane() throws Exception {
        final WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, 1, 1, "a"));
        sheet.addCellElement(new CellElement(1, 1, 2, 1, "b"));
        sheet.addCellElement(new CellElement(3, 0, 1, 2, "m"));
        sheet.addCellElement(new CellElement(0, 3, 2, 1, "n"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane = new ReportPane(sheet);
                frame.setContentPane(pane);
                frame.validate();
            }
        });
        robot.waitForIdle();
        columnHeader = pane.getComponent(0);
        rowHeader = pane.getComponent(1);
    }

    /** Moves to pos along the header (x in the column header, y in the row header). */
    private void move(Component header, int pos) {
        Point p = header.getLocationOnScreen();
        boolean column = header == columnHeader;
        robot.mouseMove(p.x + (column ? pos : 20), p.y + (column ? 10 : pos));
    }

    private void click(Component header, int pos, int key, int button) {
        if (key != 0) {
            robot.keyPress(key);
        }
        move(header, pos);
        robot.mousePress(button);
        robot.mouseRelease(button);
        if (key != 0) {
            robot.keyRelease(key);
        }
    }

    /** Presses at from, drags to to, and returns the tip shown before the release. */
    private String drag(Component header, int from, int to) {
        move(header, from);
        robot.mousePress(LEFT);
        move(header, (from + to) / 2);
        move(header, to);
        String tip = null;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JWindow && windows[i].isVisible()
                    && ((JWindow) windows[i]).getContentPane().getComponent(0) instanceof JToolTip) {
                tip = ((JToolTip) ((JWindow) windows[i]).getContentPane().getComponent(0)).getTipText();
            }
        }
        robot.mouseRelease(LEFT);
        return tip;
    }

    private String selected(boolean column) {
        GridSelection gs = pane.getGridSelection();
        IntList list = column ? GridUtils.getGridSelectionColumnIndex(gs) : GridUtils.getGridSelectionRowIndex(gs);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return sb.toString();
    }

    private int width(int column) {
        return pane.getEditingElementCase().getColumnWidthList().get(column);
    }

    @Test
    public void selectsColumnsByClickShiftCtrlAndDrag() {
        click(columnHeader, 100, 0, LEFT);
        assertEquals("1", selected(true));
        assertEquals(pane.getGrid().getVerticalExtent(), pane.getGridSelection().getCellRectangle(0).height);
        click(columnHeader, 330, KeyEvent.VK_SHIFT, LEFT);
        assertEquals("1,2,3,4", selected(true));
        click(columnHeader, 400, KeyEvent.VK_CONTROL, LEFT);
        assertEquals("1,2,3,4,5", selected(true));
        assertEquals("3C", drag(columnHeader, 250, 100));
        assertEquals("1,2,3", selected(true));
        // the edit cell starts on D1, which m covers down to row 2
        assertEquals(new Rectangle(3, 2, 1, 1), pane.getGridSelection().getEditRectangle());
    }

    @Test
    public void selectsRowsByClickShiftCtrlAndDrag() {
        click(rowHeader, 50, 0, LEFT);
        click(rowHeader, 100, KeyEvent.VK_SHIFT, LEFT);
        assertEquals("2,3,4,5", selected(false));
        click(rowHeader, 142, KeyEvent.VK_CONTROL, LEFT);
        assertEquals("2,3,4,5,7", selected(false));
        assertEquals("4R", drag(rowHeader, 10, 70));
        assertEquals("0,1,2,3", selected(false));
        // n covers A4:B4, so a click on row 4 puts the edit cell on C4
        click(rowHeader, 65, 0, LEFT);
        assertEquals(new Rectangle(2, 3, 1, 1), pane.getGridSelection().getEditRectangle());
    }

    @Test
    public void dragsSeparatorsPastTheLeftAndOntoHiddenColumns() {
        assertEquals("Width: 102/174px", drag(columnHeader, 144, 174));
        assertEquals(102, width(1));
        // column 3's edge (72+102+72+72) dragged into column 1: column 1 is cut there, columns 2 and 3 hidden
        drag(columnHeader, 318, 100);
        assertEquals("28 0 0", width(1) + " " + width(2) + " " + width(3));
        // the hidden column's zone lies 3 to 6 px right of its edge at 100
        drag(columnHeader, 104, 140);
        assertEquals(40, width(2));
        // dragged past the header's left end, the columns before are hidden
        drag(columnHeader, 140, -30);
        assertEquals("0 0 0", width(0) + " " + width(1) + " " + width(2));
        assertEquals("Height: 39/58px", drag(rowHeader, 38, 58));
        assertEquals(39, pane.getEditingElementCase().getRowHeightList().get(1));
        // row 2's edge (19+39+19) dragged into row 1: row 1 is cut there, row 2 hidden
        drag(rowHeader, 77, 30);
        assertEquals("11 0", pane.getEditingElementCase().getRowHeightList().get(1) + " "
                + pane.getEditingElementCase().getRowHeightList().get(2));
    }

    @Test
    public void releaseCopiesWidthToSelectedWholeColumnsAndCtrlZUndoes() {
        drag(columnHeader, 100, 250);
        drag(columnHeader, 216, 236);
        assertEquals("92 92 92 72", width(1) + " " + width(2) + " " + width(3) + " " + width(4));
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_Z);
        robot.keyRelease(KeyEvent.VK_Z);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        assertEquals("72 72 72", width(1) + " " + width(2) + " " + width(3));
        // b (B2:C2) clicked in the grid selects columns 1 and 2, but not whole: only column 1 changes
        Point p = pane.getGrid().getLocationOnScreen();
        robot.mouseMove(p.x + 100, p.y + 28);
        robot.mousePress(LEFT);
        robot.mouseRelease(LEFT);
        assertEquals("1,2", selected(true));
        drag(columnHeader, 144, 164);
        assertEquals("92 72", width(1) + " " + width(2));
    }

    private void menu(Component header, int pos, int item) {
        click(header, pos, 0, InputEvent.BUTTON3_DOWN_MASK);
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        Point p = ((JMenuItem) menu.getComponent(item)).getLocationOnScreen();
        robot.mouseMove(p.x + 5, p.y + 5);
        robot.mousePress(LEFT);
        robot.mouseRelease(LEFT);
    }

    @Test
    public void headerMenusInsertAndDelete() {
        menu(columnHeader, 170, 0);
        ElementCase ec = pane.getEditingElementCase();
        assertEquals(3, ec.getCellElement(1, 1).getColumnSpan());
        assertEquals("m", ec.getCellElement(4, 0).getValue());
        menu(rowHeader, 5, 1);
        assertEquals("b", ec.getCellElement(1, 0).getValue());
        assertEquals(1, ec.getCellElement(4, 0).getRowSpan());
        // columns 1 to 3 selected whole: Delete Column removes all three
        drag(columnHeader, 100, 250);
        menu(columnHeader, 170, 1);
        assertEquals("m", ec.getCellElement(1, 0).getValue());
    }

    private String cursor(Component header, int pos) {
        move(header, pos);
        return header.getCursor().getName();
    }

    @Test
    public void cursorsChangeOverSeparatorsAndZeroWidthZones() {
        pane.getEditingElementCase().getColumnWidthList().set(2, 0);
        pane.getEditingElementCase().getRowHeightList().set(2, 0);
        pane.repaint();
        // column 2 is hidden at 144: 142-146 is column 1's edge, 147-150 the hidden column's zone
        assertEquals("hor_select", cursor(columnHeader, 100));
        assertEquals("ver_move", cursor(columnHeader, 146));
        assertEquals("ver_split", cursor(columnHeader, 148));
        assertEquals("hor_select", cursor(columnHeader, 152));
        assertEquals("ver_select", cursor(rowHeader, 10));
        assertEquals("ver_move", cursor(rowHeader, 40));
        assertEquals("ver_split", cursor(rowHeader, 42));
    }

    @Test
    public void boundedReportAcceptsOneColumnAndRowPastTheEnd() {
        pane.setColumnEndless(false);
        pane.setRowEndless(false);
        // 4 columns (A-D) and 4 rows: E and row 5 are accepted, F and row 6 are not
        click(columnHeader, 330, 0, LEFT);
        assertEquals("4", selected(true));
        click(columnHeader, 400, 0, LEFT);
        assertEquals("4", selected(true));
        click(rowHeader, 85, 0, LEFT);
        assertEquals("4", selected(false));
        click(rowHeader, 105, 0, LEFT);
        assertEquals("4", selected(false));
    }
}
