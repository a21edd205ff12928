/*
 * Reads a template through a LocalEnv rooted at a WEB-INF folder. It works out the default parent
 * cells of the first report and prints them as HTML comments, one line per row that has any. It
 * then splits the report into pages by its paper setting and prints each page as a sized div of
 * HTML. The environment must be set before readTemplate, which is reached through
 * FRContext.getCurrentEnv.
 */
package com.fr.example;

import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.base.dav.LocalEnv;
import com.fr.report.CellElement;
import com.fr.report.ReportPage;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.core.PaginateReportPageGenerator;
import com.fr.report.core.SheetUtils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.util.Iterator;

/**
 * 例子: 读一个模板, 算出默认父格, 把第一张报表按它的纸张分页, 打印每页的HTML.
 * 用法: ReportExample &lt;模板在reportlets/下的路径&gt; [WEB-INF目录, 默认src/main/webapp/WEB-INF]
 */
public class ReportExample {

    public static void main(String[] args) throws Exception {
        // Exits with status 1 when no template path is given.
        if (args.length < 1) {
            System.err.println("Usage: ReportExample <template.cpt> [WEB-INF folder]");
            System.exit(1);
        }
        FRContext.setCurrentEnv(new LocalEnv(args.length > 1 ? args[1] : "src/main/webapp/WEB-INF"));
        WorkSheet report = FRContext.getCurrentEnv().readTemplate(args[0]).getReport(0);

        // Fills each cell's left and up parent before the loop below reads them from its
        // CellExpandAttr.
        SheetUtils.calculateDefaultParent(report);
        // 每行一条注释: 各格子的 列,行: 左父格 / 上父格
        for (int row = 0; row < report.getRowCount(); row++) {
            StringBuffer sb = new StringBuffer();
            Iterator it = report.getRow(row);
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                CellExpandAttr expand = ce.getCellExpandAttr();
                // A merged cell covers several rows; checking its top row makes it print only
                // once.
                if (ce.getRow() == row && (expand.getLeftParentColumnRow() != null || expand.getUpParentColumnRow() != null)) {
                    sb.append(' ').append(ce.getColumn()).append(',').append(row).append(": ")
                            .append(expand.getLeftParentColumnRow()).append(" / ").append(expand.getUpParentColumnRow()).append(';');
                }
            }
            // Rows where no cell has a parent print nothing.
            if (sb.length() > 0) {
                System.out.println("<!-- parents (left / up):" + sb + " -->");
            }
        }

        ReportPage[] pages = new PaginateReportPageGenerator(report, report.getReportSettings().getPaperSetting()).getReportPages();
        Repository repo = new Repository(null);
        for (int i = 0; i < pages.length; i++) {
            // Each page is a relatively positioned div sized to the page's web width and height in
            // pixels, which HTMLConverter then fills.
            Tag page = new Tag("div").cls("page").css("position", "relative")
                    .css("width", pages[i].getWebPageWidth() + "px").css("height", pages[i].getWebPageHeight() + "px");
            new HTMLConverter(pages[i], new CellHtmlWriter(), null, repo, page, true).convert();
            System.out.println("<!-- page " + pages[i].getCurrentPageNumber() + " of " + pages[i].getTotalPages() + " -->");
            System.out.println(page.toHtml());
        }
    }
}
