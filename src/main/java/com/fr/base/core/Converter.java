/*
 * Declares one convert() with no arguments or result; implementations decide what is converted.
 */
package com.fr.base.core;

/**
 * 把一个对象转换成另一种形式(例如报表页转换成HTML)的转换器.
 */
public interface Converter {

    public void convert();
}
