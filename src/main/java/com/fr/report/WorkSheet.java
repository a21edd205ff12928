/*
 * Represents one sheet of a template, read from XML. Its attribute pass reads only the layered
 * flag, and its child tags fill the settings, repeat ranges, column widths, row heights, cells and
 * floating elements. Because it holds no expanded data, it serves directly as the paginated
 * result. The column and row mappings are identity arrays, long enough to reach past any floating
 * element that extends beyond the last column or row.
 */
package com.fr.report;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Point;
import java.util.Iterator;

/**
 * 模板中的一张报表. 没有扩展数据, 所以它本身就是分页用的结果报表, 映射是恒等的.
 * xml: &lt;Report&gt;(属性layerReport="true"为层式报表) 子标签ReportSettings, ReportPageAttr, ColumnWidth和RowHeight(逗号分开的像素),
 * C(格子, 见CellElement), F(悬浮元素, 见FloatElement).
 */
public class WorkSheet extends ResultReport implements XMLReadable {
    /**
     * Starts with default settings, so getReportSettings is not null even without a ReportSettings
     * tag.
     */
    private ReportSettings reportSettings = new ReportSettings();
    /**
     * Stays null without a ReportPageAttr tag.
     */
    private ReportPageAttr reportPageAttr;
    // 层式报表: Report标签的layerReport属性
    private boolean layerReport = false;

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public ReportPageAttr getReportPageAttr() {
        return reportPageAttr;
    }

    public boolean isLayerReport() {
        return layerReport;
    }

    public int[] getColumnMappingArray() {
        return identity(true);
    }

    public int[] getRowMappingArray() {
        return identity(false);
    }

    /**
     * The count grows to reach the last column or row any floating element covers. For example, 5
     * columns and an element whose last column is 7 give 8 entries, 0 to 7. A new array is built
     * on every call.
     */
    private int[] identity(boolean column) {
        int count = column ? getColumnCount() : getRowCount();
        Iterator it = floatIterator();
        while (it.hasNext()) {
            Point last = ReportHelper.calculateLastColumnAndRowOfFloatElement(this, (FloatElement) it.next())[0];
            // Only the first point of the helper's result is used; its x is the column and y the
            // row.
            count = Math.max(count, (column ? last.x : last.y) + 1);
        }
        int[] array = new int[count];
        for (int i = 0; i < count; i++) {
            array[i] = i;
        }
        return array;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            layerReport = reader.getAttrAsBoolean("layerReport", false);
            return;
        }
        String tagName = reader.getTagName();
        if ("ReportSettings".equals(tagName)) {
            reportSettings = (ReportSettings) reader.readXMLObject(new ReportSettings());
        } else if ("ReportPageAttr".equals(tagName)) {
            reportPageAttr = (ReportPageAttr) reader.readXMLObject(new ReportPageAttr());
        } else if ("ColumnWidth".equals(tagName)) {
            readValues(reader.getElementValue(), getColumnWidthList());
        } else if ("RowHeight".equals(tagName)) {
            readValues(reader.getElementValue(), getRowHeightList());
        } else if ("C".equals(tagName)) {
            addCellElement((CellElement) reader.readXMLObject(new CellElement()));
        } else if ("F".equals(tagName)) {
            addFloatElement((FloatElement) reader.readXMLObject(new FloatElement()));
        }
    }

    private static void readValues(String text, DynamicValueList list) {
        // Null text sets nothing. Otherwise index i gets the i-th number and later indices keep
        // their values, for example "40, 60" sets 0 to 40 and 1 to 60.
        String[] values = text == null ? new String[0] : text.split(",");
        for (int i = 0; i < values.length; i++) {
            // Entries that are not integers throw NumberFormatException.
            list.set(i, Integer.parseInt(values[i].trim()));
        }
    }
}
