/*
 * Holds a grid selection as one edit rectangle plus a list of selected areas. Each is given as x
 * column, y row, width in columns and height in rows. The getters hand out the stored Rectangle
 * objects, so changing a returned rectangle changes the selection. The list starts with cell A1,
 * and setOnlyCellBounds always adds after clearing, so the list is never empty; the first and last
 * getters rely on that.
 */
package com.fr.cell;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * 网格上的选择: 编辑格(在哪个格子上输入)和选中的格子区域, 都以列, 行, 列数, 行数表示.
 * 选的是格子时类型为0(CELL), 选的是悬浮元素时为1.
 */
public class GridSelection {
    public static final int CELL = 0;

    private int type = CELL;
    private Rectangle editRectangle = new Rectangle(0, 0, 1, 1);
    private List cellRectangleList = new ArrayList();

    public GridSelection() {
        cellRectangleList.add(new Rectangle(0, 0, 1, 1));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 编辑格, 返回的就是选择中的那个矩形, 改它就改了编辑格.
     */
    public Rectangle getEditRectangle() {
        return editRectangle;
    }

    public void setEditBounds(int column, int row, int columnSpan, int rowSpan) {
        editRectangle.setBounds(column, row, columnSpan, rowSpan);
    }

    /**
     * 只选这一个区域, 原来选的区域都去掉.
     */
    public void setOnlyCellBounds(int column, int row, int columnSpan, int rowSpan) {
        cellRectangleList.clear();
        cellRectangleList.add(new Rectangle(column, row, columnSpan, rowSpan));
    }

    /**
     * 再选一个区域(Ctrl选择), 原来选的区域留着.
     */
    public void addCellRectangle(Rectangle rect) {
        // The given rectangle itself is stored, so later changes to it alter the selection.
        cellRectangleList.add(rect);
    }

    public int getCellRectangleCount() {
        return cellRectangleList.size();
    }

    /**
     * 第index个选中的区域, 返回的就是选择中的矩形.
     */
    public Rectangle getCellRectangle(int index) {
        return (Rectangle) cellRectangleList.get(index);
    }

    public Rectangle getFirstCellRectangle() {
        return getCellRectangle(0);
    }

    public Rectangle getLastCellRectangle() {
        return getCellRectangle(cellRectangleList.size() - 1);
    }
}
