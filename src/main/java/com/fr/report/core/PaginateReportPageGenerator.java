/*
 * Splits a result report into printed pages. The constructor measures the printable area, then
 * walks the column widths and row heights to find where each page must start, and builds one
 * clipped page for each pair of a column strip and a row strip. dealWithPageInfor fills
 * pageColumnIndexList and pageRowIndexList with boundary entries and sets pageCount. generatePages
 * reads those lists, so it must run afterwards, and hands each page's row and column spans to
 * dealWithReportPage, which numbers the page and stores it in reportPageList. When the report's
 * page attributes are in use, repeat header and footer columns or rows are copied onto the pages
 * they apply to.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.ClippedReportPage;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;
import com.fr.report.cellElement.CellPageAttr;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class PaginateReportPageGenerator {

	private ResultReport showReport;

	private ReportSettings reportSettings;

	private DynamicValueList columnWidthList;

	private DynamicValueList rowHeightList;

	/**
	 * Column page boundaries as IdxHeaderFooter entries. The first has index 0 and the last has
	 * the total column count. Each consecutive pair bounds one column strip, and the repeat
	 * columns for that strip are stored on the first entry of the pair.
	 */
	private List pageColumnIndexList = new ArrayList();

	/**
	 * Same layout as pageColumnIndexList, for rows.
	 */
	private List pageRowIndexList = new ArrayList();

	/**
	 * Product of the column strip count and the row strip count, set at the end of
	 * dealWithPageInfor and given to every page as its total.
	 */
	private int pageCount = 0;
	/**
	 * Pages in generation order; getReportPages copies them into an array.
	 */
	private List reportPageList = new ArrayList();
	/**
	 * May be null, in which case the printable area is unbounded and only forced page breaks split
	 * the report.
	 */
	private PaperSetting setting;

	public PaginateReportPageGenerator(ResultReport showReport, PaperSetting setting) {
		this.showReport = showReport;
		this.reportSettings = ReportUtils.getReportSettings(this.showReport);
		this.columnWidthList = ReportHelper.getColumnWidthList(showReport);
		this.rowHeightList = ReportHelper.getRowHeightList(showReport);
		this.setting = setting;

		// Order matters: generatePages reads the boundary lists and pageCount that
		// dealWithPageInfor fills.
		this.dealWithPageInfor();
		this.generatePages();
	}

	public ReportPage[] getReportPages() {
		return (ReportPage[]) this.reportPageList.toArray(new ReportPage[this.reportPageList.size()]);
	}

	private void dealWithPageInfor() {
		int paperPaintWidth = 0;
		int paperPaintHeight = 0;
		if (setting == null) {
			// With no paper setting each side is treated as unbounded, so width and height checks
			// never cause a break.
			paperPaintWidth = Integer.MAX_VALUE;
			paperPaintHeight = Integer.MAX_VALUE;
		} else {
			PaperSize ps = setting.getPaperSize();
			Margin mg = setting.getMargin();
			//水平或者垂直
			double paperWidth, paperHeight;
			paperWidth = ps.getWidth();
			paperHeight = ps.getHeight();
			// Orientation 1 swaps the paper sides, so the paint width comes from the paper height.
			if (setting.getOrientation() == 1) {
				paperHeight = ps.getWidth();
				paperWidth = ps.getHeight();
			}
			// Printable width is the paper width minus the left and right margins. The height also
			// loses the header and footer heights. Both are converted to screen pixels so they
			// compare with the column widths and row heights.
			paperPaintWidth = ReportSettings.toScreenPixel(paperWidth - mg.getLeft() - mg.getRight());
			paperPaintHeight = ReportSettings.toScreenPixel(paperHeight - mg.getTop() - mg.getBottom() - this.reportSettings.getHeaderHeight() - this.reportSettings.getFooterHeight());
		}
		// Margins, header and footer together can leave no room, and paging cannot proceed then.
		if (paperPaintWidth <= 0 || paperPaintHeight <= 0) {
			throw new RuntimeException("paperPaintWidth/paperPaintHeight is less than 0");
		}
		//最后一列/行
		int maxColumn = 0, maxRow = 0;
		//floatElement
		Iterator floatIt = this.showReport.floatIterator();
		// Floating elements can reach past the last cell, so the counts are widened to cover the
		// last column and row they reach (index plus one).
		while (floatIt.hasNext()) {
			FloatElement fe = (FloatElement) floatIt.next();
			Point[] pt = ReportHelper.calculateLastColumnAndRowOfFloatElement(this.showReport, fe);
			maxColumn = Math.max(maxColumn, pt[0].x + 1);
			maxRow = Math.max(maxRow, pt[0].y + 1);
		}
		//Treat the ColumnIndex and RowIndex
		int showReportColumnCount = Math.max(maxColumn, this.showReport.getColumnCount());

		int showReportRowCount = Math.max(maxRow, this.showReport.getRowCount());
		//treat the breakPageAttr
		IntList columnIntList = new IntList();
		IntList rowIntList = new IntList();
		Iterator cellIt = this.showReport.cellIterator();
		while (cellIt.hasNext()) {
			CellElement ce = (CellElement) cellIt.next();
			CellPageAttr cpa = ce.getCellPageAttr();
			if (cpa == null) {
				continue;
			}
			// Forced breaks are recorded as the index a new page starts at. After-breaks use the
			// first column or row past the cell's span; before-breaks use the cell's own start.
			// Index 0 is skipped because every boundary list already starts at 0.
			int tempValue;
			if (cpa.isPageAfterColumn()) {
				tempValue = ce.getColumn() + ce.getColumnSpan();
				if (tempValue > 0) {
					columnIntList.add(tempValue);
				}
			}
			if (cpa.isPageBeforeColumn()) {
				tempValue = ce.getColumn();
				if (tempValue > 0) {
					columnIntList.add(tempValue);
				}
			}
			if (cpa.isPageAfterRow()) {
				tempValue = ce.getRow() + ce.getRowSpan();
				if (tempValue > 0) {
					rowIntList.add(tempValue);
				}
			}
			if (cpa.isPageBeforeRow()) {
				tempValue = ce.getRow();
				if (tempValue > 0) {
					rowIntList.add(tempValue);
				}
			}
		}
		//treat the headerSetting/footerSetting
		ReportPageAttr rpa = this.showReport.getReportPageAttr();
		if (rpa == null || rpa.isUnUsed()) {
			//如果没设置，则是所有cell都不设重复部分，同时treat pageBreak
			pageColumnIndexList.add(new IdxHeaderFooter(0));
			int width = 0;
			int tempWidth = 0;
			for (int index = 0; index < showReportColumnCount; index++) {
				tempWidth = columnWidthList.get(index);
				if ((width += tempWidth) > paperPaintWidth || columnIntList.contain(index)) {
					//死循环.
					if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == index) {
						throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + index);
					}
					pageColumnIndexList.add(new IdxHeaderFooter(index));
					width = tempWidth;
				}
			}
			pageColumnIndexList.add(new IdxHeaderFooter(showReportColumnCount));
			pageRowIndexList.add(new IdxHeaderFooter(0));
			int height = 0;
			int tempHeight = 0;
			// Same greedy split for rows, against the printable height.
			for (int jndex = 0; jndex < showReportRowCount; jndex++) {
				tempHeight = rowHeightList.get(jndex);
				if ((height += tempHeight) > paperPaintHeight || rowIntList.contain(jndex)) {
					//死循环.
					if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == jndex) {
						throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + jndex);
					}
					pageRowIndexList.add(new IdxHeaderFooter(jndex));
					height = tempHeight;
				}
			}
			pageRowIndexList.add(new IdxHeaderFooter(showReportRowCount));
			// Each strip pair is one page; for example, 2 column strips and 3 row strips give 6
			// pages.
			this.pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
			return;
		}
		//如果设定了重复部分
		int[] columnMappingArray = this.showReport.getColumnMappingArray();
		IntList columnIntList2 = new IntList();
		IntList columnIntList3 = new IntList();
		int width = 0;
		int tempWidth = 0;
		IntList footerRepeatList = null;
		IntList headRepeatList = null;
		//a.首先记录下表尾重复列，columnIntList3为重复列的序号，width为重复列的宽度
		for (int index = rpa.getRepeatFooterColumnFrom(); index <= rpa.getRepeatFooterColumnTo(); index++) {
			for (int jndex = 0; jndex < showReportColumnCount; jndex++) {
				if (columnMappingArray[jndex] == index) {
					width += columnWidthList.get(jndex);
					if (footerRepeatList == null) {
						footerRepeatList = new IntList();
					}
					footerRepeatList.add(jndex);
					columnIntList3.add(index);
					break;
				}
			}
		}
		// The IdxHeaderFooter keeps this IntList by reference, so later removals through
		// getFooterRepeatList change what the first strip will repeat.
		pageColumnIndexList.add(new IdxHeaderFooter(0, null, footerRepeatList));
		if (width > paperPaintWidth) {
			throw new RuntimeException("repeated column width is larger than paper width.");
		}
		//b.寻找分割点，同时寻找重复列
		//div loops
		int index = 0;
		for (; index < showReportColumnCount; index++) {
			//如果表尾有，且没有设置强制分页符，那么该列变成重复列
			if (columnIntList3.contain(columnMappingArray[index]) && !columnIntList.contain(index)) {
				footerRepeatList = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();
				if (footerRepeatList != null) {
					int ix = footerRepeatList.indexOf(index);
					if (ix != -1) {
						footerRepeatList.remove(ix);
					}
				}
				continue;
			}
			//加上该列宽度若超过
			if ((width += columnWidthList.get(index)) > paperPaintWidth || columnIntList.contain(index)) {
				//死循环.
				if (((IdxHeaderFooter)pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == index) {
					throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + index);
				}
				tempWidth = 0;
				headRepeatList = null;
				footerRepeatList = null;

				//判定如果是最后一列,则将后面列都归到表尾中
				boolean allFooterOnBackward = true;
				for (int j = index; j < showReportColumnCount; j++) {
					if (!columnIntList3.contain(columnMappingArray[j])) {
						allFooterOnBackward = false;
						break;
					}
				}
				if(allFooterOnBackward && this.pageColumnIndexList.size() > 0 ) {
					for(int j = index; j < showReportColumnCount; j++) { // treat the footer repeat column
						footerRepeatList = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();
						if (footerRepeatList != null) {
							int ix = footerRepeatList.indexOf(j);
							if (ix != -1) {
								footerRepeatList.remove(ix);
							}
						}
					}
					break;
				}

				columnIntList2.clear();
				columnIntList3.clear();

				// Build the next strip. Consecutive header columns at its start count toward its
				// width, and their mapped values go to columnIntList2. At the first non-header
				// column, each header value not already present is looked up backwards from
				// startColumn, and the nearest earlier column with that value is added to
				// headRepeatList with its width.
				int startColumn = index;

				//a.表头
				//记录表头顺序
				for (; index < showReportColumnCount; index++) {
					//表头.
					if (rpa.getRepeatHeaderColumnFrom() <= columnMappingArray[index] && columnMappingArray[index] <= rpa.getRepeatHeaderColumnTo()) {
						tempWidth += columnWidthList.get(index);
						columnIntList2.add(columnMappingArray[index]);
					} else {
						//如果表头，则从startColumn一直向前，直到前面的重复列全包括
						for (int j = rpa.getRepeatHeaderColumnFrom(); j <= rpa.getRepeatHeaderColumnTo(); j++) {
							for (int k = startColumn - 1; k >= 0; k--) {
								if (columnMappingArray[k] == j) {
									if (!columnIntList2.contain(j)) {
										tempWidth += columnWidthList.get(k);
										if (headRepeatList == null) {
											headRepeatList = new IntList();
										}
										headRepeatList.add(k);
									}
									break;
								}
							}
						}
						break;
					}
				}
				// The scan ran off the end, so every remaining column is a header column. The
				// strip is added without a footer and the walk ends.
				if (index >= showReportColumnCount) {
					//压根没表头，则之前找到的可能是最后一页.即一直都是重复列.
					//越过表头设置
					if (tempWidth > paperPaintWidth) {
						throw new RuntimeException("repeated column width is larger than paper width.");
					}
					pageColumnIndexList.add(new IdxHeaderFooter(startColumn, headRepeatList, footerRepeatList));
					break;
				}

				//b.表尾
				//记下表尾顺序
				for (int j = rpa.getRepeatFooterColumnFrom(); j <= rpa.getRepeatFooterColumnTo(); j++) {
					for (int k = index + 1; k < showReportColumnCount; k++) {
						if (columnMappingArray[k] == j) {
							tempWidth += columnWidthList.get(k);
							if (footerRepeatList == null) {
								footerRepeatList = new IntList();
							}
							footerRepeatList.add(k);
							columnIntList3.add(j);
							break;
						}
					}
				}

				pageColumnIndexList.add(new IdxHeaderFooter(startColumn, headRepeatList, footerRepeatList));
				// The new running width is the repeat columns plus the current column, whose width
				// was counted before the break; the outer loop's increment then moves past it.
				// Example: header repeats of 50, footer repeats of 40 and a current column of 100
				// give 190.
				width = tempWidth + columnWidthList.get(index);

				// Only the repeat columns plus one column have been counted, so exceeding the
				// paper here means no strip could ever fit.
				if (width > paperPaintWidth) {
					throw new RuntimeException("repeated column width is larger than paper width.");
				}
			}
		}
		//最后一列
		pageColumnIndexList.add(new IdxHeaderFooter(showReportColumnCount));

		//c.记录下表尾重复行，rowIntList3为重复行的序号，height为重复行的高度
		int[] rowMappingArray = this.showReport.getRowMappingArray();
		IntList rowIntList2 = new IntList();
		IntList rowIntList3 = new IntList();
		int height = 0;
		int tempHeight = 0;
		footerRepeatList = null;
		headRepeatList = null;
		for (index = rpa.getRepeatFooterRowFrom(); index <= rpa.getRepeatFooterRowTo(); index++) {

			for (int jndex = 0; jndex < showReportRowCount; jndex++) {
				if (rowMappingArray[jndex] == index) {
					height += rowHeightList.get(jndex);
					if (footerRepeatList == null) {
						footerRepeatList = new IntList();
					}
					footerRepeatList.add(jndex);
					rowIntList3.add(index);
					break;
				}
			}
		}
		pageRowIndexList.add(new IdxHeaderFooter(0, null, footerRepeatList));
		if (height > paperPaintHeight) {
			throw new RuntimeException("repeated row height is larger than paper height.");
		}
		// div loops
		index = 0;
		for (; index < showReportRowCount; index++) {
			//如果表尾有，且没有设置强制分页符，那么该行变成重复行
			if (rowIntList3.contain(rowMappingArray[index]) && !rowIntList.contain(index)) {
				footerRepeatList = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
				if (footerRepeatList != null) {
					int ix = footerRepeatList.indexOf(index);
					if (ix != -1) {
						footerRepeatList.remove(ix);
					}
				}
				continue;
			}
			//加上该行高度若超过
			if ((height += rowHeightList.get(index)) > paperPaintHeight || rowIntList.contain(index)) {
				//死循环.
				if (((IdxHeaderFooter)pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == index) {
					throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + index);
				}
				//判定如果是最后一行,则将后面行都归到表尾中
				boolean allFooterOnBackward = true;
				for(int j = index; j < showReportRowCount; j++) {
					if(! rowIntList3.contain(rowMappingArray[j])) {
						allFooterOnBackward = false;
						break;
					}
				}
				if(allFooterOnBackward && this.pageRowIndexList.size() > 0) {
					for(int j = index; j < showReportRowCount; j++) {// treat the footer repeat row
						footerRepeatList = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
						if (footerRepeatList != null) {
							int ix = footerRepeatList.indexOf(j);
							if (ix != -1) {
								footerRepeatList.remove(ix);
							}
						}
					}
					break;
				}
				tempHeight = 0;
				headRepeatList = null;
				footerRepeatList = null;

				rowIntList2.clear();
				rowIntList3.clear();
				int startRow = index;

				//a.表头．
				//记录表框顺序
				for (; index < showReportRowCount; index++) {
					//表头.
					if (rpa.getRepeatHeaderRowFrom() <= rowMappingArray[index] && rowMappingArray[index] <= rpa.getRepeatHeaderRowTo()) {
						tempHeight += rowHeightList.get(index);
						rowIntList2.add(rowMappingArray[index]);
					} else {
						//如果表头，则从startRow一直向前，直到前面的重复行全包括
						for (int j = rpa.getRepeatHeaderRowFrom(); j <= rpa.getRepeatHeaderRowTo(); j++) {
							for (int k = startRow - 1; k >= 0; k--) {
								if (rowMappingArray[k] == j) {
									if (!rowIntList2.contain(j)) {
										tempHeight += rowHeightList.get(k);
										if (headRepeatList == null) {
											headRepeatList = new IntList();
										}
										headRepeatList.add(k);
									}
									break;
								}
							}
						}
						break;
					}
				}
				// Only header rows remain, so they form the final strip without a footer.
				if (index >= showReportRowCount) {
					//压根没表头，则之前找到的可能是最后一页.即一直都是重复行.
					//越过表头设置
					if (tempHeight > paperPaintHeight) {
						throw new RuntimeException("repeated row height is larger than paper height.");
					}
					pageRowIndexList.add(new IdxHeaderFooter(startRow, headRepeatList, footerRepeatList));
					break;
				}

				//b.表尾
				//重新记下表尾顺序
				for (int j = rpa.getRepeatFooterRowFrom(); j <= rpa.getRepeatFooterRowTo(); j++) {
					for (int k = index + 1; k < showReportRowCount; k++) {
						if (rowMappingArray[k] == j) {
							tempHeight += rowHeightList.get(k);
							if (footerRepeatList == null) {
								footerRepeatList = new IntList();
							}
							footerRepeatList.add(k);
							rowIntList3.add(j);
							break;
						}
					}
				}

				pageRowIndexList.add(new IdxHeaderFooter(startRow, headRepeatList, footerRepeatList));
				// Running height restarts at the repeat rows plus the row that caused the break.
				height = tempHeight + rowHeightList.get(index);

				if (height > paperPaintHeight) {
					throw new RuntimeException("repeated row height is larger than paper height.");
				}
			}
		}
		//最后一行
		pageRowIndexList.add(new IdxHeaderFooter(showReportRowCount));
		// Final page count, used as the total for every page.
		this.pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
	}

	private void generatePages() {
		int pageIndex = 0;
		List columnList = null;
		List rowList = null;
		// Page order 0 walks column strips in the outer loop and row strips in the inner loop, so
		// pages are numbered down each column strip first. Any other value walks the row strips
		// first and numbers across.
		switch (reportSettings.getPageOrder()) {
			case 0: {
				int pageColumnSize = pageColumnIndexList.size();
				for (int i = 1; i < pageColumnSize; i++) {
					// Strip i lies between boundaries i-1 and i, and its repeat lists come from
					// the entry at i-1.
					int columnFromIndex = ((IdxHeaderFooter)pageColumnIndexList.get(i - 1)).getIndex();
					int columnToIndex = ((IdxHeaderFooter)pageColumnIndexList.get(i)).getIndex();
					columnList = new ArrayList();
					// Consecutive indices in the header repeat list are merged into runs, each
					// passed to FT as its first index and one past its last. Example: the list 3,
					// 4, 7 gives FT(3, 5) and FT(7, 8). Only neighbours in list order merge, so 4,
					// 3 stays as two runs.
					if (((IdxHeaderFooter)pageColumnIndexList.get(i - 1)).getHeadRepeatList() != null) {
						IntList iList = ((IdxHeaderFooter)pageColumnIndexList.get(i - 1)).getHeadRepeatList();
						int start = -1;
						int count = 0;
						for (int j = 0; j < iList.size(); j++) {
							if (j == 0) {
								start = iList.get(j);
								count++;
							} else if (iList.get(j) == start + count) {
								count++;
							} else {
								columnList.add(new FT(start, start + count));
								start = iList.get(j);
								count = 1;
							}
						}
						if (start != -1 && count > 0) {
							columnList.add(new FT(start, start + count));
						}
					}
					// The strip's own range comes after the header runs and before the footer
					// runs, and is left out when it would be empty.
					if (columnToIndex > columnFromIndex) {
						columnList.add(new FT(columnFromIndex, columnToIndex));
					}
					if (((IdxHeaderFooter)pageColumnIndexList.get(i - 1)).getFooterRepeatList() != null) {
						IntList iList = ((IdxHeaderFooter)pageColumnIndexList.get(i - 1)).getFooterRepeatList();
						int start = -1;
						int count = 0;
						for (int j = 0; j < iList.size(); j++) {
							if (j == 0) {
								start = iList.get(j);
								count++;
							} else if (iList.get(j) == start + count) {
								count++;
							} else {
								columnList.add(new FT(start, start + count));
								start = iList.get(j);
								count = 1;
							}
						}
						if (start != -1 && count > 0) {
							columnList.add(new FT(start, start + count));
						}
					}
					// Row spans are rebuilt for each page in the same way, from the row strip's
					// boundaries and repeat lists.
					int pageRowSize = pageRowIndexList.size();
					for (int j = 1; j < pageRowSize; j++) {
						int rowFromIndex = ((IdxHeaderFooter)pageRowIndexList.get(j - 1)).getIndex();
						int rowToIndex = ((IdxHeaderFooter)pageRowIndexList.get(j)).getIndex();
						rowList = new ArrayList();
						if (((IdxHeaderFooter)pageRowIndexList.get(j - 1)).getHeadRepeatList() != null) {
							IntList iList = ((IdxHeaderFooter)pageRowIndexList.get(j - 1)).getHeadRepeatList();
							int start = -1;
							int count = 0;
							for (int k = 0; k < iList.size(); k++) {
								if (k == 0) {
									start = iList.get(k);
									count++;
								} else if (iList.get(k) == start + count) {
									count++;
								} else {
									rowList.add(new FT(start, start + count));
									start = iList.get(k);
									count = 1;
								}
							}
							if (start != -1 && count > 0) {
								rowList.add(new FT(start, start + count));
							}
						}
						if (rowToIndex > rowFromIndex) {
							rowList.add(new FT(rowFromIndex, rowToIndex));
						}
						if (((IdxHeaderFooter)pageRowIndexList.get(j - 1)).getFooterRepeatList() != null) {
							IntList iList = ((IdxHeaderFooter)pageRowIndexList.get(j - 1)).getFooterRepeatList();
							int start = -1;
							int count = 0;
							for (int k = 0; k < iList.size(); k++) {
								if (k == 0) {
									start = iList.get(k);
									count++;
								} else if (iList.get(k) == start + count) {
									count++;
								} else {
									rowList.add(new FT(start, start + count));
									start = iList.get(k);
									count = 1;
								}
							}
							if (start != -1 && count > 0) {
								rowList.add(new FT(start, start + count));
							}
						}
						// Arguments are the column strip number, then the row strip number, both
						// counted from 1.
						this.dealWithReportPage(rowList, columnList, pageIndex, i, j);
						pageIndex++;
					}
				}

				break;
			}
			// Row strips are walked in the outer loop and column strips in the inner loop, with
			// the same span building as above.
			default: {
				int pageRowSize = pageRowIndexList.size();
				for (int i = 1; i < pageRowSize; i++) {
					int rowFromIndex = ((IdxHeaderFooter)pageRowIndexList.get(i - 1)).getIndex();
					int rowToIndex = ((IdxHeaderFooter)pageRowIndexList.get(i)).getIndex();
					rowList = new ArrayList();
					if (((IdxHeaderFooter)pageRowIndexList.get(i - 1)).getHeadRepeatList() != null) {
						IntList iList = ((IdxHeaderFooter)pageRowIndexList.get(i - 1)).getHeadRepeatList();
						int start = -1;
						int count = 0;
						for (int j = 0; j < iList.size(); j++) {
							if (j == 0) {
								start = iList.get(j);
								count++;
							} else if (iList.get(j) == start + count) {
								count++;
							} else {
								rowList.add(new FT(start, start + count));
								start = iList.get(j);
								count = 1;
							}
						}
						if (start != -1 && count > 0) {
							rowList.add(new FT(start, start + count));
						}
					}
					if (rowToIndex > rowFromIndex) {
						rowList.add(new FT(rowFromIndex, rowToIndex));
					}
					if (((IdxHeaderFooter)pageRowIndexList.get(i - 1)).getFooterRepeatList() != null) {
						IntList iList = ((IdxHeaderFooter)pageRowIndexList.get(i - 1)).getFooterRepeatList();
						int start = -1;
						int count = 0;
						for (int j = 0; j < iList.size(); j++) {
							if (j == 0) {
								start = iList.get(j);
								count++;
							} else if (iList.get(j) == start + count) {
								count++;
							} else {
								rowList.add(new FT(start, start + count));
								start = iList.get(j);
								count = 1;
							}
						}
						if (start != -1 && count > 0) {
							rowList.add(new FT(start, start + count));
						}
					}
					int pageColumnSize = pageColumnIndexList.size();
					for (int j = 1; j < pageColumnSize; j++) {
						int columnFromIndex = ((IdxHeaderFooter)pageColumnIndexList.get(j - 1)).getIndex();
						int columnToIndex = ((IdxHeaderFooter)pageColumnIndexList.get(j)).getIndex();
						columnList = new ArrayList();
						if (((IdxHeaderFooter)pageColumnIndexList.get(j - 1)).getHeadRepeatList() != null) {
							IntList iList = ((IdxHeaderFooter)pageColumnIndexList.get(j - 1)).getHeadRepeatList();
							int start = -1;
							int count = 0;
							for (int k = 0; k < iList.size(); k++) {
								if (k == 0) {
									start = iList.get(k);
									count++;
								} else if (iList.get(k) == start + count) {
									count++;
								} else {
									columnList.add(new FT(start, start + count));
									start = iList.get(k);
									count = 1;
								}
							}
							if (start != -1 && count > 0) {
								columnList.add(new FT(start, start + count));
							}
						}
						if (columnToIndex > columnFromIndex) {
							columnList.add(new FT(columnFromIndex, columnToIndex));
						}
						if (((IdxHeaderFooter)pageColumnIndexList.get(j - 1)).getFooterRepeatList() != null) {
							IntList iList = ((IdxHeaderFooter)pageColumnIndexList.get(j - 1)).getFooterRepeatList();
							int start = -1;
							int count = 0;
							for (int k = 0; k < iList.size(); k++) {
								if (k == 0) {
									start = iList.get(k);
									count++;
								} else if (iList.get(k) == start + count) {
									count++;
								} else {
									columnList.add(new FT(start, start + count));
									start = iList.get(k);
									count = 1;
								}
							}
							if (start != -1 && count > 0) {
								columnList.add(new FT(start, start + count));
							}
						}
						// i and j swap places here so dealWithReportPage still receives the column
						// strip number first and the row strip number second.
						this.dealWithReportPage(rowList, columnList, pageIndex, j, i);
						pageIndex++;
					}
				}
				break;
			}
		}
		FRContext.getLogger().log(Level.INFO, Inter.getLocText("INFO-Page_is_Generated"));
	}

	/**
	 * Wraps the collected spans in a ClippedReportPage and numbers it. pageIndex counts from 0 in
	 * generation order, so with a first page number of 1 the third page generated gets number 3.
	 */
	private void dealWithReportPage(List rowList, List columnList, int pageIndex, int vRepeatIndex, int hRepeatIndex) {
		ReportPage rp = new ClippedReportPage(this.showReport, 1, this.setting,
				(FT[]) rowList.toArray(new FT[rowList.size()]), (FT[]) columnList.toArray(new FT[columnList.size()]),
				vRepeatIndex, hRepeatIndex);
		int currentPageNumber = pageIndex + this.reportSettings.getFirstPageNumber();
		rp.setCurrentPageNumber(currentPageNumber);
		rp.setTotalPages(this.pageCount);
		this.reportPageList.add(rp);
	}

	/**
	 * A strip boundary: the index where a strip starts (or, for the last entry, the count that
	 * ends the previous strip), plus the header and footer repeat indices of the strip beginning
	 * there. The single-argument form leaves both lists null.
	 */
	private static class IdxHeaderFooter {
		private int idx;
		private IntList headerRepeatList;
		private IntList footerRepeatList;

		public IdxHeaderFooter(int index) {
			this(index, null, null);
		}

		public IdxHeaderFooter(int idx, IntList headerRepeatList, IntList footerRepeatList) {
			this.idx = idx;
			this.headerRepeatList = headerRepeatList;
			this.footerRepeatList = footerRepeatList;
		}

		public int getIndex() {
			return idx;
		}

		public IntList getHeadRepeatList() {
			return headerRepeatList;
		}

		public IntList getFooterRepeatList() {
			return footerRepeatList;
		}
	}
}
