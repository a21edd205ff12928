package com.fr.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLableReader;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SheetUtilsTest {

    private static WorkSheet calculate(String cells) throws Exception {
        WorkSheet ws = (WorkSheet) XMLableReader.createXMLableReader(new ByteArrayInputStream(
                ("<Report>" + cells + "</Report>").getBytes("UTF-8"))).readXMLObject(new WorkSheet());
        SheetUtils.calculateDefaultParent(ws);
        return ws;
    }

    private static String parents(WorkSheet ws, int column, int row) {
        CellExpandAttr expand = ws.getCellElement(column, row).getCellExpandAttr();
        return expand.getLeftParentColumnRow() + " " + expand.getUpParentColumnRow();
    }

    @Test
    public void findsDefaultUpAndLeftParents() throws Exception {
        // a cell growing down (0) is the left parent of the cells on its right, one growing right (1)
        // the up parent of the cells below it
        WorkSheet ws = calculate("<C c='1' r='0'><Expand dir='1'/></C><C c='0' r='1' rs='2'><Expand dir='0'/></C>"
                + "<C c='1' r='1'/><C c='1' r='2'/><C c='1' r='3'/><C c='2' r='1'><Expand upParentDefault='false'/></C>");
        assertEquals("0,1 1,0", parents(ws, 1, 1));
        assertEquals("0,1 1,0", parents(ws, 1, 2));
        assertEquals("null 1,0", parents(ws, 1, 3));
        assertEquals("0,1 null", parents(ws, 2, 1));
        // the merged cell meets itself in its second row and takes no parent from that
        assertEquals("null null", parents(ws, 0, 1));
    }

    @Test
    public void refusesParentsThatMakeCycles() throws Exception {
        // (0,0) names (0,1) as its up parent, so (0,1) cannot take (0,0)
        WorkSheet ws = calculate("<C c='0' r='0'><Expand dir='1' upParent='0,1'/></C><C c='0' r='1'><Expand/></C>");
        assertEquals("null 0,1", parents(ws, 0, 0));
        assertEquals("null null", parents(ws, 0, 1));
        // two steps up one chain: (0,1)'s left parent (4,0) names (2,3), so (2,3) cannot take (0,1)
        ws = calculate("<C c='0' r='1' rs='2'><Expand dir='0' leftParent='4,0'/></C><C c='4' r='0'><Expand leftParent='2,3'/></C>"
                + "<C c='1' r='5'><Expand leftParent='0,1'/></C><C c='2' r='3'/>");
        assertEquals("null null", parents(ws, 2, 3));
    }

    @Test
    public void spreadsParentsToCellsBetween() throws Exception {
        // (1,5) names the parent over rows 1..2, so cells starting in rows 3..5 (any column) take it,
        // except data columns, cells with a parent, and (2,3), which is that parent's own left parent
        WorkSheet ws = calculate("<C c='0' r='1' rs='2'><Expand dir='0' leftParent='2,3'/></C>"
                + "<C c='1' r='5'><Expand leftParent='0,1'/></C><C c='2' r='3'/><C c='2' r='4'><DSColumn/></C>"
                + "<C c='3' r='4'/><C c='2' r='5'/><C c='3' r='5'><Expand leftParent='1,5'/></C>");
        assertEquals("null null", parents(ws, 2, 3));
        assertEquals("null null", parents(ws, 2, 4));
        assertEquals("0,1 null", parents(ws, 3, 4));
        assertEquals("0,1 null", parents(ws, 2, 5));
        assertEquals("1,5 null", parents(ws, 3, 5));
        // a cell above its parent: rows from the cell's last row to the row before the parent
        ws = calculate("<C c='0' r='0' rs='2'><Expand leftParent='1,4'/></C><C c='1' r='4' rs='2'><Expand dir='0'/></C>"
                + "<C c='2' r='0'/><C c='2' r='1'/><C c='2' r='3'/><C c='2' r='4'/>");
        assertEquals("null null", parents(ws, 2, 0));
        assertEquals("1,4 null", parents(ws, 2, 1));
        assertEquals("1,4 null", parents(ws, 2, 3));
        assertEquals(ColumnRow.valueOf(1, 4), ws.getCellElement(2, 4).getCellExpandAttr().getLeftParentColumnRow());
    }
}
