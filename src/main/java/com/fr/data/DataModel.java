/*
 * Gives table access by row and column index with column names. Every accessor may throw
 * TableDataException, and release frees what the model holds.
 */
package com.fr.data;

/**
 * 数据模型: 列名和按行列取的值.
 */
public interface DataModel {

    public int getColumnCount() throws TableDataException;

    public String getColumnName(int columnIndex) throws TableDataException;

    public int getRowCount() throws TableDataException;

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * 释放模型占用的资源.
     */
    public void release() throws Exception;
}
