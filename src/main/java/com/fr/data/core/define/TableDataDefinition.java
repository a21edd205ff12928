/*
 * The base for chart-data definitions built from one TableData and a category column name.
 * createChartData makes a data model with no calculator and hands it to the subclass, which
 * releases it. createCategoryNameArray collects the distinct category values for subclasses. The
 * two fields are persisted as a nested TableData element and a CategoryName element inside the
 * subclass's tag.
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
import com.fr.data.core.DataXMLUtils;

import java.util.List;
import java.util.logging.Level;

/**
 * 由一个表数据和分类名选取图表数据的定义.
 * XML(写在子类的标签内): TableData和&lt;CategoryName value="..."/&gt;.
 */
public abstract class TableDataDefinition implements FilterDefinition {
    private TableData tableData;
    private String categoryName;

    public TableDataDefinition() {
    }

    public TableDataDefinition(TableData tableData, String categoryName) {
        this.tableData = tableData;
        this.categoryName = categoryName;
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * 由表数据生成的数据模型创建图表数据, 用完释放模型.
     */
    public ChartData createChartData() {
        if (tableData == null) {
            return null;
        }
        try {
            // Passing true makes the subclass release the model. Only TableDataException is caught
            // and turned into null, so other exceptions reach the caller.
            return createChartData(tableData.createDataModel(null), true);
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 由数据模型创建图表数据.
     * @param model 数据模型
     * @param release 结束后是否释放模型
     */
    public abstract ChartData createChartData(DataModel model, boolean release);

    /**
     * 把分类名列的各个值按出现顺序不重复地加入list, 返回该列;
     * 模型中没有这一列时只加入分类名本身, 返回-1.
     * @param list 分类
     * @param model 数据模型
     * @return 分类列, 或-1
     */
    protected int createCategoryNameArray(List list, DataModel model) throws TableDataException {
        int index = -1;
        // The index < 0 condition stops the scan at the first matching column, so a later column
        // with the same name is ignored.
        for (int i = 0; i < model.getColumnCount() && index < 0; i++) {
            if (ComparatorUtils.tableDataColumnNameEquals(categoryName, model.getColumnName(i))) {
                index = i;
            }
        }
        // When no column matches, the single category is the name itself, and -1 tells the caller
        // there is no column to read.
        if (index < 0) {
            list.add(categoryName);
            return -1;
        }
        // Example: column values A, B, A on an empty list add A then B, keeping first-appearance
        // order. Values already in the list beforehand are also skipped.
        for (int r = 0, rowCount = model.getRowCount(); r < rowCount; r++) {
            Object value = model.getValueAt(r, index);
            if (!list.contains(value)) {
                list.add(value);
            }
        }
        return index;
    }

    public void reset() {
        this.tableData = null;
        this.categoryName = null;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled. The subclass's own attributes are left to the subclass.
        if (reader.isChildNode()) {
            if ("TableData".equals(reader.getTagName())) {
                TableData td = DataXMLUtils.readXMLTableData(reader);
                // A TableData that cannot be read keeps whatever table data was set before.
                if (td != null) {
                    setTableData(td);
                }
            } else if ("CategoryName".equals(reader.getTagName())) {
                categoryName = reader.getAttrAsString("value", null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null fields are not written, so they stay null when read back.
        if (tableData != null) {
            DataXMLUtils.writeXMLTableData(writer, tableData);
        }
        if (categoryName != null) {
            writer.startTAG("CategoryName").attr("value", categoryName).end();
        }
    }

    /**
     * 表数据与原对象共用.
     */
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so both objects refer to the same TableData.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof TableDataDefinition && Equals.equals(tableData, ((TableDataDefinition) o).tableData)
                && Equals.equals(categoryName, ((TableDataDefinition) o).categoryName);
    }
}
