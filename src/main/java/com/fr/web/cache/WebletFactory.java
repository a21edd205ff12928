/*
 * Decides from the reportlet parameter alone whether it names a .cpt template.
 */
package com.fr.web.cache;

/**
 * 由reportlet参数判断报表的种类.
 */
public class WebletFactory {

    private WebletFactory() {
    }

    /**
     * reportlet是否为一个模板(.cpt)的路径.
     * @param reportlet reportlet参数
     * @return 是模板路径时为true
     */
    public static boolean isTemplateReportletURL(String reportlet) {
        // Trimmed and lower-cased first, so " Sales/A.CPT " gives true; null gives false.
        return reportlet != null && reportlet.trim().toLowerCase().endsWith(".cpt");
    }
}
