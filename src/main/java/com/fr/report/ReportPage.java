/*
 * Describes one page of a report. It is a cell grid with its own column and row numbering,
 * together with the report settings, an optional paper setting, and page number and page total set
 * by the caller. Its size methods measure in screen pixels. With a paper setting, the size is the
 * paper, swapped when orientation is 1. Without one, it is the content size plus header and footer
 * heights, and every margin is 0.
 */
package com.fr.report;

/**
 * 报表的一页: 页上的格子网格(页自己的列行序号), 页面设置, 纸张, 页码和总页数.
 * 没有纸张时边距为0, 页面大小为内容加页眉页脚.
 */
public abstract class ReportPage extends ElementCase {
    private ReportSettings reportSettings;
    private PaperSetting paperSetting;
    private int currentPageNumber;
    private int totalPages;

    protected ReportPage(ReportSettings reportSettings, PaperSetting paperSetting) {
        this.reportSettings = reportSettings;
        this.paperSetting = paperSetting;
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public ReportHF getHeader() {
        // This may be null, because ReportSettings keeps its header null when no Header tag was
        // read.
        return reportSettings.getHeader();
    }

    public ReportHF getFooter() {
        return reportSettings.getFooter();
    }

    /**
     * 上边距, 英寸.
     */
    public double getMarginTop() {
        // Without a paper setting each margin getter returns 0 rather than failing.
        return paperSetting == null ? 0 : paperSetting.getMargin().getTop();
    }

    public double getMarginLeft() {
        return paperSetting == null ? 0 : paperSetting.getMargin().getLeft();
    }

    public double getMarginBottom() {
        return paperSetting == null ? 0 : paperSetting.getMargin().getBottom();
    }

    public double getMarginRight() {
        return paperSetting == null ? 0 : paperSetting.getMargin().getRight();
    }

    /**
     * 页面宽度, 像素: 纸张的宽, 横向时为纸张的高.
     */
    public int getWebPageWidth() {
        if (paperSetting == null) {
            // Without paper, the page is exactly as wide as its columns.
            return getContentWidth();
        }
        PaperSize size = paperSetting.getPaperSize();
        // Landscape uses the paper height as width, for example A4 with orientation 1 gives
        // toScreenPixel(11.69) = 1122.
        return ReportSettings.toScreenPixel(paperSetting.getOrientation() == 1 ? size.getHeight() : size.getWidth());
    }

    public int getWebPageHeight() {
        if (paperSetting == null) {
            // Header and footer inches are added before one rounding, for example content 500 px
            // with 0.5 in header and 0.5 in footer gives 500 + 96 = 596.
            return getContentHeight() + ReportSettings.toScreenPixel(reportSettings.getHeaderHeight() + reportSettings.getFooterHeight());
        }
        PaperSize size = paperSetting.getPaperSize();
        return ReportSettings.toScreenPixel(paperSetting.getOrientation() == 1 ? size.getWidth() : size.getHeight());
    }

    /**
     * 页上各列宽度之和.
     */
    public int getContentWidth() {
        return getColumnWidthList().getRangeValueFromZero(getColumnCount());
    }

    public int getContentHeight() {
        return getRowHeightList().getRangeValueFromZero(getRowCount());
    }

    /**
     * 一张纸上并排的几个小页, 没有时为null.
     */
    public ReportPage[] getMiniPages() {
        // Returning null means the page is not split into smaller pages on one sheet.
        return null;
    }

    /**
     * 作为小页时相对打印区域的位置{x, y}, 像素.
     */
    public int[] getXY() {
        // Returns a fresh array each call, at the origin of the print area.
        return new int[]{0, 0};
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
