/*
 * Holds one table name and its field-to-column mappings for an entity, and finds a mapping by
 * field name with a linear scan.
 */
package com.fr.schedule.dao;

/**
 * 实体类与数据库表的对应: 表名和各属性的FieldMapper, 其中属性"id"是主键.
 */
public class ObjectMapper {
    private String tableName;
    private FieldMapper[] fieldMappers;

    public ObjectMapper(String tableName, FieldMapper[] fieldMappers) {
        this.tableName = tableName;
        this.fieldMappers = fieldMappers;
    }

    public String getTableName() {
        return tableName;
    }

    public FieldMapper[] getFieldMappers() {
        return fieldMappers;
    }

    /**
     * 属性对应的FieldMapper, 没有时为null.
     */
    public FieldMapper getFieldMapper(String fieldName) {
        // The first match wins if two mappers share a field name; a null array or null element
        // throws here.
        for (int i = 0; i < fieldMappers.length; i++) {
            if (fieldMappers[i].getFieldName().equals(fieldName)) {
                return fieldMappers[i];
            }
        }
        return null;
    }
}
