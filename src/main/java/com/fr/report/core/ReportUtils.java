/*
 * Small report lookups: page settings with a fallback, and whether any report of a workbook is a
 * layer report.
 */
package com.fr.report.core;

import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;
import com.fr.report.TemplateWorkBook;

/**
 * 报表的公用方法.
 */
public class ReportUtils {
    private ReportUtils() {
    }

    /**
     * 报表的页面设置, 报表没有时为默认设置.
     */
    public static ReportSettings getReportSettings(ResultReport report) {
        ReportSettings settings = report.getReportSettings();
        // A new default object is made on each call when the report has none. It is not stored on
        // the report, so changes to it are lost.
        return settings == null ? new ReportSettings() : settings;
    }

    /**
     * 模板中是否有层式报表.
     * @param tb 模板
     * @return 有一张报表是层式报表时为true
     */
    public static boolean hasLayerReport4Template(TemplateWorkBook tb) {
        // A null workbook gives false, because the loop condition checks tb first.
        for (int i = 0; tb != null && i < tb.getReportCount(); i++) {
            if (tb.getReport(i).isLayerReport()) {
                return true;
            }
        }
        return false;
    }
}
