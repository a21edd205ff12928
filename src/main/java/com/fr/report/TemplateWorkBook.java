/*
 * Defines a template as an indexed set of sheets, its parameters and its web settings.
 */
package com.fr.report;

import com.fr.report.parameter.Parameter;

/**
 * 一个模板(.cpt): 若干张报表, 参数和web属性.
 */
public interface TemplateWorkBook {

    public int getReportCount();

    public WorkSheet getReport(int index);

    public Parameter[] getParameters();

    public ReportWebAttr getReportWebAttr();
}
