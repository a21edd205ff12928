/*
 * Holds the rows and columns that repeat as a header or footer on each page, as inclusive ranges
 * where -1 means none. readXML sets all eight bounds from the attributes of one tag.
 */
package com.fr.report;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

/**
 * 每页重复的表头和表尾: 行和列的范围(含两端), -1表示没有.
 * xml: &lt;ReportPageAttr headerRowFrom="0" headerRowTo="0" footerRowFrom=... footerRowTo=...
 * headerColumnFrom=... headerColumnTo=... footerColumnFrom=... footerColumnTo=.../&gt;
 */
public class ReportPageAttr implements XMLReadable {
    /**
     * Every range starts unset, so a sheet without this tag repeats nothing.
     */
    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private int repeatHeaderColumnFrom = -1;
    private int repeatHeaderColumnTo = -1;
    private int repeatFooterColumnFrom = -1;
    private int repeatFooterColumnTo = -1;

    /**
     * 没有设置任何重复的行或列.
     */
    public boolean isUnUsed() {
        // Only the From bounds are checked, so a range whose From is negative counts as unset
        // whatever its To holds.
        return repeatHeaderRowFrom < 0 && repeatFooterRowFrom < 0 && repeatHeaderColumnFrom < 0 && repeatFooterColumnFrom < 0;
    }

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeatHeaderColumnFrom;
    }

    public int getRepeatHeaderColumnTo() {
        return repeatHeaderColumnTo;
    }

    public int getRepeatFooterColumnFrom() {
        return repeatFooterColumnFrom;
    }

    public int getRepeatFooterColumnTo() {
        return repeatFooterColumnTo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The rows and columns are read only from attributes; child tags are ignored.
            repeatHeaderRowFrom = reader.getAttrAsInt("headerRowFrom", -1);
            // To defaults to the From just read, so the From line must come first. For example,
            // headerRowFrom="3" alone gives the one-row range 3 to 3, and a missing From leaves
            // both at -1.
            repeatHeaderRowTo = reader.getAttrAsInt("headerRowTo", repeatHeaderRowFrom);
            repeatFooterRowFrom = reader.getAttrAsInt("footerRowFrom", -1);
            repeatFooterRowTo = reader.getAttrAsInt("footerRowTo", repeatFooterRowFrom);
            repeatHeaderColumnFrom = reader.getAttrAsInt("headerColumnFrom", -1);
            repeatHeaderColumnTo = reader.getAttrAsInt("headerColumnTo", repeatHeaderColumnFrom);
            repeatFooterColumnFrom = reader.getAttrAsInt("footerColumnFrom", -1);
            repeatFooterColumnTo = reader.getAttrAsInt("footerColumnTo", repeatFooterColumnFrom);
        }
    }
}
