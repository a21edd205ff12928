/*
 * Adds two conversions to a field mapping: from field value to column value before writing, and
 * from column value back to field value after reading.
 */
package com.fr.schedule.dao;

/**
 * 属性值与列值不同形式时的对应: 写入前由field2Value转换, 读出后由value2Field转换.
 */
public abstract class ValueFieldMapper extends FieldMapper {

    public ValueFieldMapper(String fieldName, int sqlType, String columnName) {
        super(fieldName, sqlType, columnName);
    }

    /**
     * 属性值转为写入列的值.
     */
    public abstract Object field2Value(Object field);

    /**
     * 列中读出的值转为属性值.
     */
    public abstract Object value2Field(Object value);
}
