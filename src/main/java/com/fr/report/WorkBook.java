/*
 * Builds a template from XML. The attributes of its own tag are ignored, and each child tag
 * becomes the parameters, the web settings or one more sheet. Sheets keep the order of their
 * Report tags, and getReport indexes that order.
 */
package com.fr.report;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 从xml读出的模板.
 * xml: &lt;WorkBook&gt; 子标签Parameters, ReportWebAttr, 一个或多个Report(见WorkSheet).
 */
public class WorkBook implements TemplateWorkBook, XMLReadable {
    private List reports = new ArrayList();
    /**
     * Starts as an empty array, so a template without a Parameters tag returns no parameters.
     */
    private Parameter[] parameters = new Parameter[0];
    private ReportWebAttr reportWebAttr;

    public int getReportCount() {
        return reports.size();
    }

    public WorkSheet getReport(int index) {
        return (WorkSheet) reports.get(index);
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * web属性, 模板没有时为null.
     */
    public ReportWebAttr getReportWebAttr() {
        // Stays null unless a ReportWebAttr tag was read.
        return reportWebAttr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Parameters".equals(tagName)) {
            parameters = ReportXMLUtils.readParameters(reader);
        } else if ("ReportWebAttr".equals(tagName)) {
            reportWebAttr = (ReportWebAttr) reader.readXMLObject(new ReportWebAttr());
        } else if ("Report".equals(tagName)) {
            // Each Report tag appends a sheet.
            reports.add(reader.readXMLObject(new WorkSheet()));
        }
    }
}
