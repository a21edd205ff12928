/*
 * Immutable column/row pair compared by value. valueOf builds a new instance on every call, so
 * compare with equals, not ==.
 */
package com.fr.base;

/**
 * 一个格子的位置: 列和行, 从0开始.
 */
public class ColumnRow {
    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * 位置是否有效: 不为null, 且列和行都不小于0.
     */
    public static boolean validate(ColumnRow columnRow) {
        // Rejects null as well as negative coordinates, so it can be called directly on an
        // unchecked lookup result.
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        // Example: (1, 2) hashes to 33. Different pairs may share a hash, and equals still tells
        // them apart.
        return column * 31 + row;
    }

    public String toString() {
        return column + "," + row;
    }
}
