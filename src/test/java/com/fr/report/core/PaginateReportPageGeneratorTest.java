package com.fr.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.WorkSheet;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class PaginateReportPageGeneratorTest {

    /**
     * A grid of cols x rows cells valued "c.r", columns 96 px (1 inch) wide and rows 24 px high,
     * on paper of w x h inches without margins, plus the extra xml.
     */
    static WorkSheet sheet(int cols, int rows, double w, double h, String settings, String extra) throws Exception {
        StringBuffer sb = new StringBuffer("<Report><ReportSettings paperWidth='" + w + "' paperHeight='" + h
                + "' marginTop='0' marginLeft='0' marginBottom='0' marginRight='0' " + settings + "/><ColumnWidth>");
        for (int c = 0; c < cols; c++) {
            sb.append(c == 0 ? "" : ",").append(96);
        }
        sb.append("</ColumnWidth><RowHeight>");
        for (int r = 0; r < rows; r++) {
            sb.append(r == 0 ? "" : ",").append(24);
        }
        sb.append("</RowHeight>");
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                sb.append("<C c='" + c + "' r='" + r + "' v='" + c + "." + r + "'/>");
            }
        }
        sb.append(extra).append("</Report>");
        return (WorkSheet) XMLableReader.createXMLableReader(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")))
                .readXMLObject(new WorkSheet());
    }

    static ReportPage[] paginate(WorkSheet ws) {
        return new PaginateReportPageGenerator(ws, ws.getReportSettings().getPaperSetting()).getReportPages();
    }

    /**
     * The report columns of a page's first row and the report rows of its first column: "0 1/0 1 2".
     */
    static String map(ReportPage page) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = page.getRow(0); it.hasNext();) {
            sb.append(sb.length() == 0 ? "" : " ").append(((String) ((CellElement) it.next()).getValue()).split("\\.")[0]);
        }
        sb.append('/');
        for (Iterator it = page.getColumn(0); it.hasNext();) {
            String v = (String) ((CellElement) it.next()).getValue();
            sb.append(sb.charAt(sb.length() - 1) == '/' ? "" : " ").append(v.split("\\.")[1]);
        }
        return sb.toString();
    }

    static List maps(ReportPage[] pages) {
        List list = new ArrayList();
        for (int i = 0; i < pages.length; i++) {
            list.add(map(pages[i]));
        }
        return list;
    }

    @Test
    public void paginatesByPaperSize() throws Exception {
        // 2 x 1 inches hold 2 columns and 4 rows exactly; the next one opens a band
        ReportPage[] pages = paginate(sheet(5, 9, 2, 1, "firstPageNumber='3'", ""));
        assertEquals(9, pages.length);
        assertEquals("0 1/0 1 2 3", map(pages[0]));
        assertEquals("0 1/4 5 6 7", map(pages[1]));
        assertEquals("4/8", map(pages[8]));
        assertEquals(3, pages[0].getCurrentPageNumber());
        assertEquals(11, pages[8].getCurrentPageNumber());
        assertEquals(9, pages[8].getTotalPages());
        // landscape swaps the sides of the paper
        assertEquals(maps(pages), maps(paginate(sheet(5, 9, 1, 2, "orientation='1'", ""))));
        // header and footer heights come off the height: 1.25 - 0.25 leaves 4 rows
        assertEquals("0 1/0 1 2 3", map(paginate(sheet(5, 9, 2, 1.25, "headerHeight='0.125' footerHeight='0.125'", ""))[0]));
        // without paper only forced breaks cut
        WorkSheet ws = sheet(5, 9, 2, 1, "", "");
        assertEquals(1, new PaginateReportPageGenerator(ws, null).getReportPages().length);
        // a report without settings of its own takes the default ones, numbered from 1
        WorkSheet bare = new WorkSheet() {
            public ReportSettings getReportSettings() {
                return null;
            }
        };
        bare.addCellElement(new CellElement(0, 0, 1, 1, "x"));
        assertEquals(1, new PaginateReportPageGenerator(bare, null).getReportPages()[0].getCurrentPageNumber());
    }

    @Test
    public void forcedBreaksBeforeAndAfterCells() throws Exception {
        ReportPage[] pages = paginate(sheet(3, 4, 10, 10, "", "<C c='1' r='0' v='1.0'><PageAttr beforeColumn='true'/></C>"
                + "<C c='0' r='1' v='0.1'><PageAttr afterRow='true'/></C>"
                + "<C c='0' r='0' v='0.0'><PageAttr beforeRow='true' beforeColumn='true'/></C>"));
        assertEquals("[0/0 1, 0/2 3, 1 2/0 1, 1 2/2 3]", maps(pages).toString());
        // a forced break starts the running width again: column 1 breaks, then 2 columns fit
        pages = paginate(sheet(4, 1, 2, 1, "", "<C c='0' r='0' v='0.0'><PageAttr afterColumn='true'/></C>"));
        assertEquals("[0/0, 1 2/0, 3/0]", maps(pages).toString());
    }

    @Test
    public void repeatsHeaderAndFooterRowsAndColumns() throws Exception {
        // 4 rows a page: header row 0 and footer row 8 repeat, the last page takes row 8 in its body
        ReportPage[] pages = paginate(sheet(1, 9, 2, 1, "", "<ReportPageAttr headerRowFrom='0' footerRowFrom='8'/>"));
        assertEquals("[0/0 1 2 8, 0/0 3 4 8, 0/0 5 6 8, 0/0 7 8]", maps(pages).toString());
        pages = paginate(sheet(6, 1, 4, 1, "", "<ReportPageAttr headerColumnFrom='0' footerColumnFrom='5'/>"));
        assertEquals("[0 1 2 5/0, 0 3 4 5/0]", maps(pages).toString());
        // a repeated run of rows stays one range, so a cell over both header rows keeps its span
        pages = paginate(sheet(1, 8, 2, 1, "", "<C c='0' r='0' rs='2' v='0.0'/><ReportPageAttr headerRowFrom='0' headerRowTo='1'/>"));
        assertEquals("[0/0 2 3, 0/0 4 5, 0/0 6 7]", maps(pages).toString());
        assertEquals(2, pages[1].getCellElement(0, 0).getRowSpan());
    }

    @Test
    public void walksBandsInPageOrder() throws Exception {
        assertEquals("[0 1/0 1 2 3, 0 1/4, 2/0 1 2 3, 2/4]", maps(paginate(sheet(3, 5, 2, 1, "pageOrder='0'", ""))).toString());
        ReportPage[] pages = paginate(sheet(3, 5, 2, 1, "pageOrder='1'", ""));
        assertEquals("[0 1/0 1 2 3, 2/0 1 2 3, 0 1/4, 2/4]", maps(pages).toString());
        assertEquals(2, pages[1].getCurrentPageNumber());
    }

    @Test
    public void refusesPagesThatCannotEnd() throws Exception {
        assertThrows(sheet(1, 1, 0.5, 1, "", ""), "Death cycle exist in paginating\u3000dealing with columnIndex: 0");
        assertThrows(sheet(1, 5, 1, 0.2, "", ""), "Death cycle exist in paginating\u3000dealing with rowIndex: 0");
        assertThrows(sheet(3, 1, 2, 1, "headerHeight='0.5' footerHeight='0.5'", ""), "paperPaintWidth/paperPaintHeight is less than 0");
        assertThrows(sheet(4, 1, 2, 1, "", "<ReportPageAttr headerColumnFrom='0' headerColumnTo='1'/>"),
                "repeated column width is larger than paper width.");
        assertThrows(sheet(1, 6, 1, 1, "", "<ReportPageAttr footerRowFrom='1' footerRowTo='5'/>"),
                "repeated row height is larger than paper height.");
    }

    private static void assertThrows(WorkSheet ws, String message) {
        try {
            paginate(ws);
            fail();
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
            assertEquals(message.startsWith("Death"), e instanceof DeathCycleException);
        }
    }
}
