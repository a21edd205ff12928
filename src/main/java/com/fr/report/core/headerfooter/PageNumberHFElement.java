/*
 * Header or footer item whose text is the current page number.
 */
package com.fr.report.core.headerfooter;

/**
 * 页眉页脚中的页码.
 */
public class PageNumberHFElement extends HFElement {

    protected String getText(int currentPageNumber, int totalPages) {
        return String.valueOf(currentPageNumber);
    }
}
