package com.fr.report.script;

/**
 * 公式的算子(表数据取数时可以为null).
 */
public class Calculator {
}
