/*
 * Mutable pair of a name and a value. The no-argument constructor leaves both null for the setters
 * to fill. Any object may be stored as the value.
 */
package com.fr.report.parameter;

/**
 * 参数: 名字和默认值.
 */
public class Parameter {
    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
