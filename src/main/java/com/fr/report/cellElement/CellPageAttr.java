/*
 * Holds four forced page-break flags for a cell: before and after its row, and before and after
 * its column. Only readXML fills them, from the attributes of the PageAttr tag, and the plain
 * getters read them back.
 */
package com.fr.report.cellElement;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

/**
 * 格子的强制分页: 在格子所在的行或列之前或之后分页.
 * xml: &lt;PageAttr beforeRow="true" afterRow="..." beforeColumn="..." afterColumn="..."/&gt;
 */
public class CellPageAttr implements XMLReadable {
    private boolean pageBeforeRow;
    private boolean pageAfterRow;
    private boolean pageBeforeColumn;
    private boolean pageAfterColumn;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute pass assigns the flags. Any attribute that is absent becomes false,
        // so each read replaces all four values.
        if (reader.isAttr()) {
            pageBeforeRow = reader.getAttrAsBoolean("beforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("afterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("beforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("afterColumn", false);
        }
    }
}
