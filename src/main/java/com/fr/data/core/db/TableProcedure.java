/*
 * Holds the name of one table-like object listed from database metadata.
 */
package com.fr.data.core.db;

/**
 * 数据库元数据列出的一张表(或视图等, 按所查的类型).
 */
public class TableProcedure {
    private String name;

    public TableProcedure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
