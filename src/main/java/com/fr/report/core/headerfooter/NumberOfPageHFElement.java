/*
 * Header or footer item whose text is the total page count.
 */
package com.fr.report.core.headerfooter;

/**
 * 页眉页脚中的总页数.
 */
public class NumberOfPageHFElement extends HFElement {

    protected String getText(int currentPageNumber, int totalPages) {
        return String.valueOf(totalPages);
    }
}
