/*
 * Fixed description of one property-to-column mapping. JdbcDaoManager uses the SQL type both to
 * bind values and to choose the column type when it creates a table.
 */
package com.fr.schedule.dao;

/**
 * 实体的一个属性与数据库表的一列的对应: 属性名, 列的SQL类型(java.sql.Types)和列名.
 */
public class FieldMapper {
    private String fieldName;
    private int sqlType;
    private String columnName;

    public FieldMapper(String fieldName, int sqlType, String columnName) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
        this.columnName = columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getColumnName() {
        return columnName;
    }
}
