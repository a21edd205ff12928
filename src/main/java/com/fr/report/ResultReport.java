package com.fr.report;

/**
 * 可以分页的报表结果: 格子网格, 加上它的页面设置, 重复的表头表尾,
 * 和每个显示的列(行)对应的模板列(行)的映射.
 */
public abstract class ResultReport extends ElementCase {

    /**
     * 页面设置, 可能为null(见ReportUtils.getReportSettings).
     */
    public abstract ReportSettings getReportSettings();

    /**
     * 重复的表头表尾, 没有时为null.
     */
    public abstract ReportPageAttr getReportPageAttr();

    /**
     * 第i个显示列对应的模板列; 长度盖住所有格子和悬浮元素.
     */
    public abstract int[] getColumnMappingArray();

    public abstract int[] getRowMappingArray();
}
