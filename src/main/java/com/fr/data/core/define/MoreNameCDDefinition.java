/*
 * Extends TableDataDefinition with a list of summary columns, each giving a column name, an
 * optional display name and an aggregation function, and builds ReportChartData from a data model.
 * createChartData gets category values from the parent's createCategoryNameArray and maps each
 * summary column to a model column index. For each series it aggregates the matching rows of every
 * category with that column's function. XML reading and writing, clone and equals each build on
 * the parent's handling and add the summary columns.
 */
package com.fr.data.core.define;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.ChartData;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.impl.ReportChartData;
import com.fr.data.util.function.DataFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 对列reportTableData转换为对应的图表TableData
 * 
 */

public class MoreNameCDDefinition extends TableDataDefinition {

	private static final long serialVersionUID = 2020690082058297818L;

	public static final String XML_TAG = "MoreNameCDDefinition";

	/**
	 * createSeriesNameArray and createChartData read this array's length without a null check, so
	 * it must be set before they run.
	 */
	private ChartSummaryColumn[] chartSummaryColumn; // 指标Column

	/**
	 * 构造函数
	 */
	public MoreNameCDDefinition() {

	}

	/**
	 * 构造函数
	 * @param td 被过滤的TableData
	 * @param cName 类别名
	 * @param scc 汇总定义
	 */
	public MoreNameCDDefinition(TableData td, String cName, ChartSummaryColumn[] scc) {
		super(td, cName);
		setChartSummaryColumn(scc);
	}

	/**
	 * 重置
	 */
	public void reset() {
		super.reset();
		this.chartSummaryColumn = null;
	}

	/**
	 * 创建序列名
	 * @param model DataModel
	 * @return SeriesNameArray
	 * @throws com.fr.data.TableDataException
	 */
	protected int[] createSeriesNameArray(DataModel model)
			throws TableDataException {
		// Each summary column gets the index of the model column whose name matches under
		// ComparatorUtils.tableDataColumnNameEquals. If several match, the last one wins; if none
		// match, the entry stays 0. Example: columns [Area, Q1, Q2] and summaries [Q2, Q1] give
		// [2, 1].
		int[] seriesNameArray = new int[this.chartSummaryColumn.length];
		int n = this.chartSummaryColumn.length;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				if (ComparatorUtils.tableDataColumnNameEquals(
						chartSummaryColumn[i].getName(), model.getColumnName(j)))
					seriesNameArray[i] = j;
			}
		}
		return seriesNameArray;
	}

	/**
	 * 由DataModel创建图表数据
	 * @param reportTableDataModel DataModel
	 * @param release 是否在结束后释放DataModel
	 * @return 图表数据
	 */
	public ChartData createChartData(DataModel reportTableDataModel, boolean release) {
		ReportChartData reportChartData = null;

		try {
			List list = new ArrayList();
			List valueList = new ArrayList();
			// valueList receives the category values. A returned index of -1 takes the branch
			// below that does not match rows against a category column.
			int categoryIndex = createCategoryNameArray(valueList, reportTableDataModel);
			Object[] categoryNameArray = valueList.toArray();
			int[] seriesNameArray = createSeriesNameArray(reportTableDataModel);
			String[] sns = new String[this.chartSummaryColumn.length];
			//获取各序列的名字
			for (int i = 0; i < this.chartSummaryColumn.length; i++) {

				if (this.chartSummaryColumn[i].getCustomName() != null) {
					sns[i] = this.chartSummaryColumn[i].getCustomName();
				} else {
					sns[i] = this.chartSummaryColumn[i].getName();
				}

			}
			// Here each series becomes one value aggregated over all rows, but only when exactly
			// one category value exists; otherwise no series rows are added and values ends up
			// empty.
			if (categoryIndex == -1) {
				//如果分类只有一个分类名字则不查找
				if (valueList != null && valueList.toArray().length == 1) {
					for (int j = 0, len = seriesNameArray.length; j < len; j++) {//查找各个序列的所有数据
						DataFunction function = this.chartSummaryColumn[j]
								.getFunction();
						List dataList = new ArrayList();
						for (int i = 0, count = reportTableDataModel
								.getRowCount(); i < count; i++) {
							function.addData(reportTableDataModel.getValueAt(i,
									seriesNameArray[j]));
						}
						dataList.add(function.getResult());
						// The same DataFunction instance is reused for the next series and the
						// next call, so its running state must be cleared after each result.
						function.reset();
						list.add(dataList.toArray());
					}
				}

			} else {

				// Example with a summing function: categories [East, West] and rows (East, 3),
				// (West, 5), (East, 4) give the series values [7, 5].
				for (int j = 0, len = seriesNameArray.length; j < len; j++) {//查找各个序列的所有数据
					DataFunction function = this.chartSummaryColumn[j]
							.getFunction();
					List dataList = new ArrayList();
					for (int k = 0, count = categoryNameArray.length; k < count; k++) {
						for (int i = 0, rowCount = reportTableDataModel.getRowCount(); i < rowCount; i++) {
							// Rows are matched to a category with equals on the category cell, an
							// empty cell to the empty category. The cost is categories × rows for
							// each series.
							if (Equals.equals(reportTableDataModel.getValueAt(i,
									categoryIndex),
                                    categoryNameArray[k])) {
								function.addData(reportTableDataModel.getValueAt(
										i, seriesNameArray[j]));
							}
						}
						dataList.add(function.getResult());
						function.reset();
					}
					list.add(dataList.toArray());
				}
			}
			// values[j] holds series j, and values[j][k] is its result for category k.
			Object[][] values = (Object[][]) list.toArray(new Object[list
					.size()][]);

			//	 生成对应的图表DataModel
			reportChartData = new ReportChartData(categoryNameArray, sns,
					values);

		} catch (TableDataException e) {
			// On a TableDataException the method returns null, but the model is still released
			// below if requested.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		if (release) {
			try {
				reportTableDataModel.release();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}

		return reportChartData;

	}

	/**
	 * 设置 图表指定列定义(各个指标）
	 * @param scc 图表指定列定义(各个指标）
	 */
	public void setChartSummaryColumn(ChartSummaryColumn[] scc) {
		this.chartSummaryColumn = scc;
	}

	/**
	 * 图表指定列定义(各个指标）
	 * @return 得到的指标
	 */
	public ChartSummaryColumn[] getChartSummaryColumn() {
		return this.chartSummaryColumn;
	}

	/**
	 * 输出XML
	 * @param writer xml的PrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Summary columns are written after the parent's content, each by its own writeXML, all
		// inside this class's element.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);

		if (this.chartSummaryColumn != null) {
			for (int i = 0; i < this.chartSummaryColumn.length; i++) {
				this.chartSummaryColumn[i].writeXML(writer);
			}
		}
		writer.end();
	}

	/**
	 * 读入XML
	 * @param reader xml的Reader
	 */
	public void readXML(XMLableReader reader) {
		// The parent handles its own child elements first; each ChartSummaryColumn child is then
		// read into a new object and appended, keeping document order.
		super.readXML(reader);
		if (reader.isChildNode() && reader.getTagName().equals("ChartSummaryColumn")) {
			ChartSummaryColumn scc = (ChartSummaryColumn) reader
					.readXMLObject(new ChartSummaryColumn());
			if (this.chartSummaryColumn == null) {
				this.chartSummaryColumn = new ChartSummaryColumn[] { scc };
			} else {
				ChartSummaryColumn[] temp = this.chartSummaryColumn;
				this.chartSummaryColumn = new ChartSummaryColumn[temp.length + 1];
				System.arraycopy(temp, 0, this.chartSummaryColumn, 0,
						temp.length);
				this.chartSummaryColumn[temp.length] = scc;
			}

		}
	}

	/**
	 * 克隆
	 *
	 * @return the clone object
	 * @throws CloneNotSupportedException 克隆失败时
	 */
	public Object clone() throws CloneNotSupportedException {
		// Summary columns are cloned one by one so the copy's columns can change without affecting
		// this object.
		MoreNameCDDefinition def = (MoreNameCDDefinition) super.clone();
		ChartSummaryColumn[] scc = null;
		if (chartSummaryColumn != null) {
			scc = new ChartSummaryColumn[chartSummaryColumn.length];
			for (int i = 0; i < chartSummaryColumn.length; i++) {

				scc[i] = (ChartSummaryColumn) chartSummaryColumn[i].clone();
			}
			def.setChartSummaryColumn(scc);
		}
		return def;
	}

	/**
	 * equals
	 * @param o obj
	 * @return boolean
	 */
	public boolean equals(Object o) {
		if (!(o instanceof MoreNameCDDefinition)) {
			return false;
		}
		MoreNameCDDefinition csc = (MoreNameCDDefinition) o;
		// Summary columns must match position by position; only then does the parent's state
		// decide. Without summary columns (default constructor, reset) both must have none.
		if (chartSummaryColumn == null || csc.chartSummaryColumn == null) {
			return chartSummaryColumn == csc.chartSummaryColumn && super.equals(o);
		}
		// Arrays of different lengths never compare equal, even when one is a prefix of the other.
		if (chartSummaryColumn.length != csc.chartSummaryColumn.length) {
			return false;
		}
		for (int i = 0; i < chartSummaryColumn.length; i++) {
			if (!Equals.equals(csc.chartSummaryColumn[i],
					chartSummaryColumn[i])) {
				return false;
			}
		}
		return super.equals(o);
	}
}
