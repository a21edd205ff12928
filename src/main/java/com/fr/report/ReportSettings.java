/*
 * Holds a report's page setup: paper, margins, orientation, header and footer heights in inches,
 * page order, first page number, centring and background. readXML replaces all of these from the
 * tag's attributes and builds the background, header and footer from child tags. toScreenPixel
 * converts inches to 96-dpi pixels for page measurements here and in ReportPage.
 */
package com.fr.report;

import com.fr.base.background.Background;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.awt.Color;

/**
 * 报表的页面设置: 纸张, 页眉页脚(高度为英寸), 分页顺序(0先列后行: 先走完一列的各页, 其他值先行后列),
 * 首页页码, 居中和背景.
 * xml: &lt;ReportSettings paperWidth="8.27" paperHeight="11.69" orientation="0" marginTop=... marginLeft=...
 * marginBottom=... marginRight=... headerHeight=... footerHeight=... pageOrder="0" firstPageNumber="1"
 * horizontalCenter="false" verticalCenter="false"&gt; 子标签Background(color), Header, Footer(见ReportHF).
 */
public class ReportSettings implements XMLReadable {
    private static final int SCREEN_RESOLUTION = 96;

    /**
     * Default is A4 portrait with half-inch margins, so a sheet without this tag still has a paper
     * setting.
     */
    private PaperSetting paperSetting = new PaperSetting(PaperSize.PAPERSIZE_A4, new Margin(0.5, 0.5, 0.5, 0.5), 0);
    private double headerHeight = 0;
    private double footerHeight = 0;
    private int pageOrder = 0;
    private int firstPageNumber = 1;
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    private Background background;
    private ReportHF header;
    private ReportHF footer;

    /**
     * 英寸换成屏幕像素(96 dpi), 四舍五入.
     */
    public static int toScreenPixel(double inches) {
        // Math.round gives a long, which is cast to int, for example 0.5 in gives 48 px and 8.27
        // in gives round(793.92) = 794.
        return (int) Math.round(inches * SCREEN_RESOLUTION);
    }

    public PaperSetting getPaperSetting() {
        return paperSetting;
    }

    public double getHeaderHeight() {
        return headerHeight;
    }

    public double getFooterHeight() {
        return footerHeight;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    /**
     * 背景, 没有时为null.
     */
    public Background getBackground() {
        return background;
    }

    /**
     * 页眉, 没有时为null.
     */
    public ReportHF getHeader() {
        return header;
    }

    public ReportHF getFooter() {
        return footer;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Each missing paper dimension falls back to A4 on its own, so paperWidth alone gives
            // that width with the A4 height.
            PaperSize a4 = PaperSize.PAPERSIZE_A4;
            // The attribute pass replaces the whole paper setting, so nothing from the earlier
            // default survives except through the per-attribute fallbacks.
            paperSetting = new PaperSetting(
                    new PaperSize(reader.getAttrAsDouble("paperWidth", a4.getWidth()), reader.getAttrAsDouble("paperHeight", a4.getHeight())),
                    new Margin(reader.getAttrAsDouble("marginTop", 0.5), reader.getAttrAsDouble("marginLeft", 0.5),
                            reader.getAttrAsDouble("marginBottom", 0.5), reader.getAttrAsDouble("marginRight", 0.5)),
                    reader.getAttrAsInt("orientation", 0));
            headerHeight = reader.getAttrAsDouble("headerHeight", 0);
            footerHeight = reader.getAttrAsDouble("footerHeight", 0);
            pageOrder = reader.getAttrAsInt("pageOrder", 0);
            firstPageNumber = reader.getAttrAsInt("firstPageNumber", 1);
            horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenter", false);
            verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenter", false);
        } else if ("Background".equals(reader.getTagName())) {
            // The colour is a decimal ARGB integer with alpha kept. The default -1 has every bit
            // set, which is opaque white, and text that is not an integer throws
            // NumberFormatException.
            background = new Background(new Color(Integer.parseInt(reader.getAttrAsString("color", "-1")), true));
        } else if ("Header".equals(reader.getTagName())) {
            // A later Header tag replaces an earlier one; with no Header tag the header stays
            // null.
            header = (ReportHF) reader.readXMLObject(new ReportHF());
        } else if ("Footer".equals(reader.getTagName())) {
            footer = (ReportHF) reader.readXMLObject(new ReportHF());
        }
    }
}
