package com.fr.report.script;

/**
 * 名字空间: 公式中$name的值从这里取.
 */
public interface NameSpace {

    /**
     * 名字的值, 没有这个名字时为null.
     * @param name 名字
     * @param calculator 求值的算子
     */
    public Object getVariable(String name, Calculator calculator);
}
