/*
 * Paginates one fixed sheet, converts its first page with HTMLConverter into a div tag and checks
 * the resulting HTML as text: the header and footer boxes, the centred content table, the float
 * with its hyperlink, and how a user agent, a frozen cell and hiding the header and footer change
 * the output. The header's background is a base64 PNG, which the first test decodes to check its
 * size and that text was drawn into it.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import com.fr.base.xml.XMLableReader;
import com.fr.report.ReportPage;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaginateReportPageGenerator;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

public class HTMLConverterTest {
    // 4 x 3 inch paper (384 x 288 px), margins, header and footer 24 px, two 96 x 24 px columns and rows
    private static final String SHEET = "<Report><ReportSettings paperWidth='4' paperHeight='3' marginTop='0.25'"
            + " marginLeft='0.25' marginBottom='0.25' marginRight='0.25' headerHeight='0.25' footerHeight='0.25'"
            + " horizontalCenter='true' verticalCenter='true'><Background color='-256'/><Header><Text text='Top'/></Header>"
            + "<Footer><PageNumber/></Footer></ReportSettings><ColumnWidth>96,96</ColumnWidth><RowHeight>24,24</RowHeight>"
            + "<C c='0' r='0' cs='2' v='a&amp;b'/><C c='1' r='1' v='x'/>"
            + "<F c='1' r='1' left='5' top='3' width='40' height='10' v='note'><Hyperlink name='more' url='http://localhost/x'/></F></Report>";

    /**
     * SHEET is parsed afresh on each call, so every conversion starts from an unchanged sheet;
     * userAgent goes to Repository, while frozen and showHeaderAndFooter go straight to
     * HTMLConverter.
     */
    private static String convert(String userAgent, ColumnRow frozen, boolean showHeaderAndFooter) throws Exception {
        WorkSheet ws = (WorkSheet) XMLableReader.createXMLableReader(new ByteArrayInputStream(SHEET.getBytes("UTF-8")))
                .readXMLObject(new WorkSheet());
        ReportPage page = new PaginateReportPageGenerator(ws, ws.getReportSettings().getPaperSetting()).getReportPages()[0];
        Tag tag = new Tag("div");
        new HTMLConverter(page, new CellHtmlWriter(), frozen, new Repository(userAgent), tag, showHeaderAndFooter).convert();
        return tag.toHtml();
    }

    @Test
    public void writesPageWithHeaderFooterContentAndFloats() throws Exception {
        String html = convert(null, null, true);
        // At 96 px per inch the header starts at the 24 px margins, and its width is 384 − 2 × 24
        // = 336.
        String header = "<div class=\"HF-header\" style=\"overflow:hidden;position:absolute;left:24px;top:24px;width:336px;"
                + "height:24px;background-image:url(data:image/png;base64,";
        assertTrue(html, html.contains(header));
        String data = html.substring(html.indexOf(header) + header.length());
        // The PNG bytes run from just after the prefix up to the bracket that closes url(...).
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data.substring(0, data.indexOf(')')))));
        assertEquals(336, image.getWidth());
        // getRGB gives -1 for opaque white, so the corner is unpainted, while some pixel in the
        // first 40 columns of row 8 must differ, which shows the header text was drawn.
        assertEquals(-1, image.getRGB(335, 23));
        boolean text = false;
        for (int x = 0; x < 40; x++) {
            text |= image.getRGB(x, 8) != -1;
        }
        assertTrue(text);
        // The footer's top is 288 − 24 margin − 24 footer = 240; below, the content's position
        // follows 24 + (336 − 194) / 2 = 95 and 48 + (192 − 50) / 2 = 119.
        assertTrue(html.contains("<div class=\"HF-footer\" style=\"overflow:hidden;position:absolute;left:24px;top:240px;width:336px;height:24px;"));
        // content 192 x 48 grows to 194 x 50 and is centred in the 336 x 192 area at (24, 48)
        assertTrue(html.contains("<div style=\"overflow:hidden;position:absolute;left:95.0px;top:119.0px;width:199px;height:55px;background-color:#ffff00;\">"
                + "<table class=\"x-table\" style=\"table-layout:fixed;border-collapse:collapse;width:192px;\""));
        // The merged first cell becomes one td with colspan 2 and its & is escaped, while the
        // empty cell (0,1) still gets a td of its own.
        assertTrue(html.contains("<tr style=\"height:24px;\"><td colspan=\"2\">a&amp;b</td></tr><tr style=\"height:24px;\"><td></td><td>x</td></tr>"));
        // the float goes to its cell's corner plus its offsets, one pixel larger, inside its link
        assertTrue(html.contains("<span style=\"cursor:pointer;\" onclick=\"FR.doHyperlink(event ||window.event,{&quot;links&quot;:[{"));
        assertTrue(html.contains("&quot;url&quot;:&quot;http://localhost/x&quot;"));
        // The float's corner is cell (1,1) at x 96, y 24, plus offsets 5 and 3, giving 101 and 27.
        assertTrue(html.contains("<div style=\"overflow:hidden;position:absolute;left:101px;top:27px;width:41px;height:11px;\"><div class=\"fe\""));
    }

    @Test
    public void leavesHeaderAndFrozenPlacementOut() throws Exception {
        // without header and footer the content moves up by the header; IE gets no overflow hidden
        String html = convert("Mozilla/4.0 (compatible; MSIE 8.0)", null, false);
        assertFalse(html.contains("HF-"));
        // The top of 95 is the framed top of 119 less the 24 px header, and for this user agent
        // the div begins with position rather than overflow:hidden.
        assertTrue(html.contains("<div style=\"position:absolute;left:95.0px;top:95.0px;"));
        // a valid frozen cell leaves placement to the frozen layout, which the licence keeps off
        html = convert(null, ColumnRow.valueOf(1, 1), true);
        assertFalse(html.contains("frozen"));
        // With a frozen cell, the header and content divs keep their widths but carry no left or
        // top, and the float's link is still written.
        assertTrue(html.contains("<div class=\"HF-header\" style=\"overflow:hidden;position:absolute;width:336px;"));
        assertTrue(html.contains("<div style=\"overflow:hidden;position:absolute;width:199px;"));
        assertTrue(html.contains("<span style=\"cursor:pointer;\""));
    }
}
