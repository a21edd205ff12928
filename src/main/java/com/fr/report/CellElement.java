/*
 * Holds one cell of a grid: its top-left position, the columns and rows it spans, a value, a
 * style, and optional expand and page attributes. ElementCase places a cell at every position it
 * covers. When rows or columns move, ElementCase changes the cell's bounds through the
 * package-private setBounds and places it again. Each readXML call handles either the attributes
 * of the C element or one child element.
 */
package com.fr.report;

import com.fr.base.Style;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 一个格子: 左上角的列和行, 合并的列数和行数, 值, 样式, 扩展属性和分页属性.
 * xml: &lt;C c="列" r="行" cs="列数" rs="行数" v="文字"&gt; 子标签Style, Expand, PageAttr, DSColumn(值).
 */
public class CellElement implements XMLReadable, Cloneable {
    private int column;
    private int row;
    /**
     * Spans start at 1, so a cell built with the no-argument constructor covers exactly one
     * position.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private Object value;
    private Style style = Style.DEFAULT_STYLE;
    private CellExpandAttr cellExpandAttr;
    private CellPageAttr cellPageAttr;

    public CellElement() {
    }

    public CellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 改格子的位置和大小, 只由ElementCase在插入删除行列时调用.
     */
    void setBounds(int column, int row, int columnSpan, int rowSpan) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    /**
     * Object.clone copies fields only, so the copy shares the value, style and attribute objects
     * with this cell.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * 扩展属性, 没有时为null.
     */
    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    /**
     * 分页属性, 没有时为null.
     */
    public CellPageAttr getCellPageAttr() {
        return cellPageAttr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes fall back to column 0, row 0, one column, one row and no value.
            column = reader.getAttrAsInt("c", 0);
            row = reader.getAttrAsInt("r", 0);
            columnSpan = reader.getAttrAsInt("cs", 1);
            rowSpan = reader.getAttrAsInt("rs", 1);
            value = reader.getAttrAsString("v", null);
            return;
        }
        String tagName = reader.getTagName();
        // Tag names not listed here are ignored; Expand and PageAttr replace any attribute object
        // held before with a freshly read one.
        if ("Style".equals(tagName)) {
            style = ReportXMLUtils.readFullStyle(reader);
        } else if ("Expand".equals(tagName)) {
            cellExpandAttr = new CellExpandAttr();
            reader.readXMLObject(cellExpandAttr);
        } else if ("PageAttr".equals(tagName)) {
            cellPageAttr = new CellPageAttr();
            reader.readXMLObject(cellPageAttr);
        } else if ("DSColumn".equals(tagName)) {
            // A data-column binding replaces any text value as the cell's value.
            value = new DSColumn(reader.getAttrAsString("dsName", null), reader.getAttrAsString("columnName", null));
        }
    }
}
