package com.fr.report.core;

import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;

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
        return settings == null ? new ReportSettings() : settings;
    }
}
