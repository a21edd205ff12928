/*
 * Prints the current date on each paint with the given SimpleDateFormat pattern, building a new
 * formatter for every call.
 */
package com.fr.report.core.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 页眉页脚中的当天日期, 按format(SimpleDateFormat)写出.
 */
public class DateHFElement extends HFElement {
    private String format;

    public DateHFElement(String format) {
        this.format = format;
    }

    protected String getText(int currentPageNumber, int totalPages) {
        return new SimpleDateFormat(format).format(new Date());
    }
}
