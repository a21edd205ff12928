/*
 * Renders one report page as a tree of absolutely positioned HTML divs under the result tag given
 * to the constructor. convert calls toTag, which first clears the session's stored images and
 * converts the page margins to screen pixels. If headers and footers are shown, each one is
 * painted onto a bitmap and written as a div background, above and below the body. The body is
 * either the single report grid or one block per mini page. For the single grid, float elements
 * are placed afterwards, and they are split across the frozen-pane regions when a valid frozen
 * column and row are set.
 */
package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.Converter;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import org.json.JSONException;
import com.fr.base.core.util.A.A;
import com.fr.report.FloatElement;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.logging.Level;

public class HTMLConverter implements Converter {
	private ReportPage reportPage;
	private Tag resTag;

	private CellHtmlWriter cellHtmlWriter;
	private ColumnRow frozenColumnRow;

	private boolean showHeaderAndFooter;
	private Repository repo;

	public HTMLConverter(ReportPage reportPage, CellHtmlWriter cellProcess, ColumnRow fzcr,
			Repository repo, Tag resTag, boolean showHeaderAndFooter) {
		this.reportPage = reportPage;
		this.cellHtmlWriter = cellProcess;
		this.frozenColumnRow = fzcr;
		this.repo = repo;
		this.resTag = resTag;
		this.showHeaderAndFooter = showHeaderAndFooter;
	}

	public void convert() {
		toTag();
	}

	private void toTag() {
		// The images held for the session are cleared before any new header, footer or float
		// backgrounds are written through repo further down.
		repo.getSessionIDInfor().clearImages();
		final ReportSettings reportSettings = reportPage.getReportSettings();

		final int pageWidth = reportPage.getWebPageWidth(); // 页面宽度
		final int pageHeight = reportPage.getWebPageHeight(); // 页面高度

		final int margin_top = ReportSettings.toScreenPixel(reportPage.getMarginTop());
		final int margin_left = ReportSettings.toScreenPixel(reportPage.getMarginLeft());
		final int margin_bottom = ReportSettings.toScreenPixel(reportPage.getMarginBottom());
		final int margin_right = ReportSettings.toScreenPixel(reportPage.getMarginRight());

		// y is the top of the body area. The header height is counted only when headers are shown;
		// for example, a 20 px top margin and a 30 px header give y = 50.
		int y = margin_top + (showHeaderAndFooter ? ReportSettings.toScreenPixel(reportSettings.getHeaderHeight()) : 0);

		Rectangle2D headerRectangle;

		// 看看有没有header
		if (showHeaderAndFooter) {
			ReportHF header = reportPage.getHeader();
			// 有页眉, 就写
			if (header != null) {
				headerRectangle = new Rectangle2D.Double(margin_left, margin_top, pageWidth - margin_left - margin_right,
						ReportSettings.toScreenPixel(reportSettings.getHeaderHeight()));

				// The header bitmap is created with exactly these sizes, so a page whose margins
				// leave no width, or a header of zero height, skips the header. For example, a 600
				// px page with 50 px side margins gives a width of 500.
				if (headerRectangle.getWidth() > 0 && headerRectangle.getHeight() > 0) {
					// The result of ColumnRow.validate is passed as shouldTransform; when it is
					// true, the header div is given no left or top.
					writeReportHF(resTag, "HF-header", ColumnRow.validate(frozenColumnRow), header, headerRectangle, reportPage, repo);
				}
			}
		}

		// The height always subtracts both the header and footer heights, summed before
		// conversion, even when showHeaderAndFooter is false. For example, height 800 with 20 px
		// margins and a 30 px header and footer gives 700.
		Rectangle2D paintRect = new Rectangle2D.Double(margin_left, y, pageWidth - margin_left - margin_right, pageHeight - margin_top - margin_bottom
				- ReportSettings.toScreenPixel(reportSettings.getHeaderHeight() + reportSettings.getFooterHeight()));

		// 画报表
		if (reportPage.getMiniPages() == null) {
			writeContent(resTag, reportPage, frozenColumnRow, paintRect, repo);
		} else {
			// 如果有子节点的话就写子节点
			writeMultiReportContent(resTag, reportPage, paintRect, repo);
		}

		if (showHeaderAndFooter) {
			// 看看有没有footer
			ReportHF footer = this.reportPage.getFooter();
			// 有页脚，就写
			if (footer != null) {
				// The footer sits flush above the bottom margin: 800 - 20 - 30 puts its top at
				// 750.
				paintRect = new Rectangle2D.Double(margin_left,
						pageHeight - margin_bottom - ReportSettings.toScreenPixel(reportSettings.getFooterHeight()),
						pageWidth - margin_left - margin_right, ReportSettings.toScreenPixel(reportSettings.getFooterHeight()));

				if (paintRect.getWidth() > 0 && paintRect.getHeight() > 0) {
					writeReportHF(resTag, "HF-footer",ColumnRow.validate(frozenColumnRow), footer, paintRect, reportPage, repo);
				}
			}
		}
	}

	/**
	 * Builds a clipped div with the given class name and paints reportHF onto a white-filled ARGB
	 * image of the div's size. The image becomes the div's background through repo. When
	 * shouldTransform is true, only width and height are set.
	 */
	private void writeReportHF(Tag resTag, String id, boolean shouldTransform, ReportHF reportHF, Rectangle2D rect, ReportPage report, Repository repo) {
		Tag curResTag = new Tag("div").cls(id);
		resTag.sub(curResTag);
		curResTag.css("overflow", "hidden");
		curResTag.css("position", "absolute");
		
		if (!shouldTransform) {
			curResTag.css("left", ((int) rect.getX()) + "px");
			curResTag.css("top", ((int) rect.getY()) + "px");
		}
		curResTag.css("width", ((int) rect.getWidth()) + "px");
		curResTag.css("height", ((int) rect.getHeight()) + "px");
		
		// 把页眉页脚画到白底图片上, 作为背景输出
		BufferedImage image = GraphHelper.createBufferedImage((int) rect.getWidth(), (int) rect.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		// Painting uses the image's own coordinates with origin 0,0, not the page position held in
		// rect.
		Rectangle2D rectangle = new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight());

		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, rectangle);

		// The current page number and the total page count of the page are passed through to the
		// paint call.
		reportHF.paint(g2d, rectangle, (int) rectangle.getWidth(), (int) rectangle.getHeight(), report.getCurrentPageNumber(),
				report.getTotalPages(), false);

		image.flush();
		g2d.dispose();

		repo.writeTagBackground(curResTag, image);
	}
	
	/**
	 * 输出多个页面在浏览器上
	 * @param resTag 
	 * @param report
	 * @param rect 打印区域的区域
	 */
	private void writeMultiReportContent(Tag resTag,
			ReportPage report,
			Rectangle2D rect, Repository repo) {
		ReportPage[] miniPages = report.getMiniPages();

		Tag tabberDivResTag = new Tag("div");
		resTag.sub(tabberDivResTag);
		
		tabberDivResTag.css("position", "absolute");
		
		HTMLWriter writer = createHTMLWriterCase();
		for(int i = 0; i < miniPages.length; i++) {
			Tag divResTag = new Tag("div");
			tabberDivResTag.sub(divResTag);
			// Each mini page is placed at its own XY offset from the body origin; getXY()[0] is x
			// and getXY()[1] is y. Body (50,50) with XY (100,0) gives left 150.0px and top 50.0px,
			// since the doubles are concatenated as they are.
			divResTag.css("position", "absolute").cls("mini-block")
				.css("top", (rect.getY() + miniPages[i].getXY()[1]) + "px")
				.css("left", (miniPages[i].getXY()[0] + rect.getX()) + "px");
			
			// One writer instance renders every mini page, each at index 0.
			divResTag.sub(writer.writeJSReport(miniPages[i], 0, cellHtmlWriter, repo));
		}
	}
	
	private void writeContent(Tag resTag, ReportPage report, ColumnRow fzcr, Rectangle2D paintRect, Repository repo) {
		// 打印内容区域的宽高
		int con_width = report.getContentWidth();
		int con_height = report.getContentHeight();

		// Two pixels are added to the content size, and the container div adds five more: a
		// content width of 400 becomes 402 and then a 407 px div.
		con_width += 2;
		con_height += 2;
		
		double move_x = 0;
		double move_y = 0;
		
		final ReportSettings reportSettings = report.getReportSettings();
		// 水平居中的时候
		if (reportSettings.isHorizontalCenterOnPage()) {
			// Centering offsets by half the spare width: a paint width of 500 and a content width
			// of 402 give 49. Content wider than the area gives a negative offset.
			move_x = (paintRect.getWidth() - con_width) / 2d;
		}

		// 上下居中的时候
		if (reportSettings.isVerticalCenterOnPage()) {
			move_y = (paintRect.getHeight() - con_height) / 2d;
		}
		
		Tag resTagContent = new Tag("div");
		resTag.sub(resTagContent);
		// Whether the sheet container clips its overflow depends on the browser object held by
		// repo.
		if (repo.getBrowser().shouldSetOverflowAsHiddenOnSheetContainer()) {
			resTagContent.css("overflow", "hidden");
		}
		
		resTagContent.css("position", "absolute");
		
		// As with the header, a valid frozen position leaves the container without left and top.
		if (!ColumnRow.validate(fzcr)) {
			resTagContent.css("left", (move_x + paintRect.getX()) + "px");
			resTagContent.css("top", (move_y + paintRect.getY()) + "px");
		}
		
		resTagContent.css("width", (con_width + 5) + "px");
		resTagContent.css("height", (con_height + 5) + "px");
		
		// 画背景
		if (reportSettings.getBackground() != null) {
			HTMLWriterUtils.writeBackground(resTagContent, reportSettings.getBackground(),
											new ReportBackgroundDimension(con_width + 5, con_height + 5), false, repo, false);
		}
		
		HTMLWriter writer = createHTMLWriterCase();
		// These width and height lists turn a float element's anchor column and row into pixel
		// offsets below.
		DynamicValueList colw = ReportHelper.createColumnWidthList(report);
		DynamicValueList rowh = ReportHelper.createRowHeightList(report);
		
		
		// The frozen layout requires both A.G.E() and a valid frozen cell; otherwise the report is
		// written as one grid.
		if (A.G.E() && ColumnRow.validate(fzcr)) {
			resTagContent.cls("frozen-page");
			Tag centerRes = new Tag("div");
			Tag cornerNWRes = new Tag("div");
			Tag northRes = new Tag("div");
			Tag westRes = new Tag("div");
			
			// The writer fills the four region divs passed in here, and float elements are then
			// appended into the region that holds their anchor cell.
			writer.writeFrozenContentWithCenterCornerNW(resTagContent, report, fzcr, 0, cellHtmlWriter, repo, centerRes, cornerNWRes, northRes, westRes);
			
			Iterator floatIte = report.floatIterator();
			while (floatIte.hasNext()) {
	        	FloatElement floatElement = (FloatElement) floatIte.next();
        		int column = floatElement.getColumn();
        		int row = floatElement.getRow();
        		
        		Tag parentResTag = resTagContent;
	        	
	        	int x = 0;
	        	int y = 0;
	        	
        		// Offsets start at the frozen row in the west and center regions, and at the
        		// frozen column in the north and center regions, so each position is relative to
        		// its own region. For example, with frozen column 2 and row 3, a float at column
        		// 1, row 5 goes west, with y = rowh.getRangeValue(3, 5) plus its top distance.
        		if (column < fzcr.column && row < fzcr.row) {//在西北
	        		parentResTag = cornerNWRes;
	        		x = colw.getRangeValueFromZero(column) + floatElement.getLeftDistance();
	        		y = rowh.getRangeValueFromZero(row) + floatElement.getTopDistance();
	        	} else if (column < fzcr.column) {//在西边
	        		parentResTag = westRes;
	        		x = colw.getRangeValueFromZero(column) + floatElement.getLeftDistance();
	        		y = rowh.getRangeValue(fzcr.row, row) + floatElement.getTopDistance();
	        	} else if (row < fzcr.row) {//在北边
	        		parentResTag = northRes;
	        		x = colw.getRangeValue(fzcr.column, column) + floatElement.getLeftDistance();
	        		y = rowh.getRangeValueFromZero(row) + floatElement.getTopDistance();
	        	} else {//在中间
	        		parentResTag = centerRes;
	        		x = colw.getRangeValue(fzcr.column, column) + floatElement.getLeftDistance();
	        		y = rowh.getRangeValue(fzcr.row, row) + floatElement.getTopDistance();
	        	}
	        	
	        	writeFloatElementTag(floatElement, parentResTag, x, y);
			}
		} else {
			//写报表
			resTagContent.sub(writer.writeJSReport(report, 0, cellHtmlWriter, repo));
	        //写悬浮对象
	        Iterator floatIte = report.floatIterator();
	        while (floatIte.hasNext()) {
	        	FloatElement floatElement = (FloatElement) floatIte.next();
	        	
	        	// Without frozen panes, positions are measured from the sheet's first column and
	        	// row.
	        	int x = colw.getRangeValueFromZero(floatElement.getColumn()) + floatElement.getLeftDistance();
	        	int y = rowh.getRangeValueFromZero(floatElement.getRow()) + floatElement.getTopDistance();
	        	
	        	writeFloatElementTag(floatElement, resTagContent, x, y);
	        }
		}
	}
	
	/**
	 * Appends one float element to parentResTag at pixel position x, y relative to that parent.
	 * The inner div always carries the position and size. With a non-empty hyperlink group, a
	 * clickable span wraps that div; otherwise the div itself is appended.
	 */
	private void writeFloatElementTag(FloatElement floatElement, Tag parentResTag, int x, int y) {
		Tag wholeFloatElResTag = null;
		Tag floatElementResTag = null;
    	NameJavaScriptGroup nameHyperlinkGroup = floatElement.getNameHyperlinkGroup();
		// 如果没有超链组, 就只显示一个Component
    	if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
    		// 有超链组的时候, 将悬浮元素替换成一个超链, 其内部包含一个Component
    		wholeFloatElResTag = new Tag("span");
			
			// If the link content cannot be built as JSON, the warning is logged and the onclick
			// handler receives an empty object literal.
			String s = "{}";
			try {
				s = HTMLWriterUtils.writeJSLinkContent(nameHyperlinkGroup, repo);
			} catch (JSONException ex) {
				FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
			}
			wholeFloatElResTag.attr("onclick", "FR.doHyperlink(event ||window.event," + s + ")");
			wholeFloatElResTag.css("cursor", "pointer");
			
			floatElementResTag = new Tag("div");
			wholeFloatElResTag.sub(floatElementResTag);
		} else {
			floatElementResTag = new Tag("div");
			wholeFloatElResTag = floatElementResTag;
		}
    	
    	parentResTag.sub(wholeFloatElResTag);
    	
    	int offset = 1; // 向右下偏移一个像素
        // One extra pixel is added on each axis: a 100x40 element becomes a 101x41 div and
        // background image.
        int width = floatElement.getSize().width + offset, height = floatElement.getSize().height + offset;

        floatElementResTag.css("overflow", "hidden");
        floatElementResTag.css("position", "absolute");
        floatElementResTag.css("left", x + "px");
        floatElementResTag.css("top", y + "px");
        floatElementResTag.css("width", width + "px");
        floatElementResTag.css("height", height + "px");
        // 先画上背景和边框, 作为组件的背景图
        Tag componentCont = floatElement.toTag(repo);
        // The background and border are painted into an image the size of the grown div and set
        // behind the element's own component tag.
        Image img = this.paint4Float(floatElement, width, height);
        
        repo.writeTagBackground(componentCont, img);
        
        floatElementResTag.sub(componentCont);
	}
	
	/**
	 * 创建用于输出报表内容的HTMLWriter
	 */
	protected HTMLWriter createHTMLWriterCase() {
		// Both content paths call this once per page, so a subclass can override it to supply a
		// different writer.
		return HTMLWriter.getInstance();
	}
    
	/**
	 * 先画背景和边框
	 *
	 * @param floatElement 悬浮元素.
	 * @param width 宽度.
	 * @param height 高度.
	 * @return img.
	 */
	private Image paint4Float(FloatElement floatElement, int width, int height) {
		BufferedImage image = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

		Graphics2D g2d = image.createGraphics();
		g2d.setPaint(Color.white);

		// Background and border are painted within width - 1 and height - 1, which is the
		// element's original size before the one-pixel growth.
		PaintUtils.paintBackground(g2d, floatElement.getStyle(), width - 1, height - 1);
		PaintUtils.paintBorder(g2d, floatElement.getStyle(), width - 1, height - 1);

		image.flush();
		g2d.dispose();

		return image;
	}
}
