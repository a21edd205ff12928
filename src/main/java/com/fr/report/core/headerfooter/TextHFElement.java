/*
 * Header or footer item that prints the same fixed text on every page.
 */
package com.fr.report.core.headerfooter;

/**
 * 页眉页脚中的固定文字.
 */
public class TextHFElement extends HFElement {
    private String text;

    public TextHFElement(String text) {
        this.text = text;
    }

    protected String getText(int currentPageNumber, int totalPages) {
        return text;
    }
}
