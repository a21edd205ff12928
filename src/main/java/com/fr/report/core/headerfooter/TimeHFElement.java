/*
 * Prints the current time on each paint with the given SimpleDateFormat pattern, using a new
 * formatter for every call.
 */
package com.fr.report.core.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 页眉页脚中的当前时间, 按format(SimpleDateFormat)写出.
 */
public class TimeHFElement extends HFElement {
    private String format;

    public TimeHFElement(String format) {
        this.format = format;
    }

    protected String getText(int currentPageNumber, int totalPages) {
        return new SimpleDateFormat(format).format(new Date());
    }
}
