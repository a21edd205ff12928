/*
 * A checked exception for a failed data fetch, with a message and optionally the underlying cause.
 */
package com.fr.data;

/**
 * 表数据取数失败.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
