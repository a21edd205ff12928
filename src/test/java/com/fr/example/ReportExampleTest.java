/*
 * Checks the sample template sales.cpt: its first parameter, web cache time, grid size, some row
 * heights and a column width, a page break after a row, and its page settings, and then the HTML
 * that ReportExample.main prints for it. The second test captures standard output so it can search
 * the printed pages, and tearDown clears the current environment after each test so none carries
 * over into later tests.
 */
package com.fr.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class ReportExampleTest {

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void readsTheSampleTemplate() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        TemplateWorkBook book = new LocalEnv("src/main/webapp/WEB-INF").readTemplate("sales.cpt");
        assertEquals("2024", book.getParameters()[0].getValue());
        assertEquals(60000, book.getReportWebAttr().getCacheValidateTime());
        WorkSheet ws = book.getReport(0);
        assertEquals(7, ws.getColumnCount());
        assertEquals(15, ws.getRowCount());
        assertEquals(26, ReportHelper.getRowHeightList(ws).get(0));
        assertEquals(19, ReportHelper.getRowHeightList(ws).get(1));
        assertEquals(100, ReportHelper.getColumnWidthList(ws).get(6));
        assertTrue(ws.getCellElement(0, 7).getCellPageAttr().isPageAfterRow());
        assertEquals(14, ws.getReportPageAttr().getRepeatFooterRowTo());
        assertTrue(ws.getReportSettings().isHorizontalCenterOnPage());
    }

    @Test
    public void printsThePagesOfTheSample() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output is captured as UTF-8 and decoded with the same charset below; finally restores
        // the real stream even if main throws.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            ReportExample.main(new String[]{"sales.cpt"});
        } finally {
            System.setOut(out);
        }
        String text = bytes.toString("UTF-8");
        assertTrue(text.contains("<!-- parents (left / up): 1,2: 0,2 / 1,1;"));
        assertTrue(text.contains("<!-- page 4 of 4 -->\n<div class=\"page\" style=\"position:relative;width:557px;height:384px;\">"));
        // Splitting on the footer class and subtracting one counts its occurrences, one per
        // printed page.
        assertEquals(4, text.split("class=\"HF-footer\"").length - 1);
    }
}
