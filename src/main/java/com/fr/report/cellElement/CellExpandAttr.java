/*
 * Holds a cell's expansion settings: direction, plus left and upper parent cells, each either
 * given explicitly or flagged as default. readXML reads all five values from the attributes of one
 * Expand tag. A parent flag defaults to true only when no parent cell is given for that side.
 */
package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

/**
 * 格子的扩展属性: 扩展方向, 左父格和上父格. 方向0从上到下扩展, 格子是它右边格子的默认左父格;
 * 1从左到右扩展, 是它下面格子的默认上父格; 2不扩展.
 * 父格是默认的时, SheetUtils.calculateDefaultParent替它找出父格.
 * xml: &lt;Expand dir="1" leftParent="列,行" upParent="列,行" leftParentDefault="..." upParentDefault="..."/&gt;,
 * 给出父格时它就不再是默认的.
 */
public class CellExpandAttr implements XMLReadable {
    /**
     * 2 means no expansion, which applies when the tag or its dir attribute is absent.
     */
    private byte direction = 2;
    private boolean leftParentDefault = true;
    private ColumnRow leftParentColumnRow;
    private boolean upParentDefault = true;
    private ColumnRow upParentColumnRow;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Values outside the byte range wrap when cast.
            direction = (byte) reader.getAttrAsInt("dir", 2);
            leftParentColumnRow = readColumnRow(reader.getAttrAsString("leftParent", null));
            // The parent must be read before the flag. For example, leftParent="0,1" without
            // leftParentDefault gives false, and an explicit flag overrides this.
            leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", leftParentColumnRow == null);
            upParentColumnRow = readColumnRow(reader.getAttrAsString("upParent", null));
            upParentDefault = reader.getAttrAsBoolean("upParentDefault", upParentColumnRow == null);
        }
    }

    private static ColumnRow readColumnRow(String s) {
        if (s == null) {
            return null;
        }
        String[] cr = s.split(",");
        // The column comes first, so "2,5" is column 2, row 5. Text with fewer than two parts
        // throws ArrayIndexOutOfBoundsException, and extra parts are ignored.
        return ColumnRow.valueOf(Integer.parseInt(cr[0].trim()), Integer.parseInt(cr[1].trim()));
    }
}
