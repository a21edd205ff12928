/*
 * Pairs a data set name with a column name; toString joins them with a dot, so ("ds1", "name")
 * prints ds1.name.
 */
package com.fr.report.cellElement.core;

/**
 * 格子的值: 数据集的一列, 计算时按行扩展.
 */
public class DSColumn {
    private String dsName;
    private String columnName;

    public DSColumn(String dsName, String columnName) {
        this.dsName = dsName;
        this.columnName = columnName;
    }

    public String toString() {
        return dsName + "." + columnName;
    }
}
