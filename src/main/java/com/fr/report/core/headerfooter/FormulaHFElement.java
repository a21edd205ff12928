/*
 * Turns formula text into header or footer text by plain substitution, without evaluating it.
 */
package com.fr.report.core.headerfooter;

/**
 * 页眉页脚中的公式: 去掉开头的"=", 其中的$$page_number和$$totalPage_number换成页码和总页数.
 */
public class FormulaHFElement extends HFElement {
    private String formula;

    public FormulaHFElement(String formula) {
        this.formula = formula;
    }

    protected String getText(int currentPageNumber, int totalPages) {
        String text = formula.startsWith("=") ? formula.substring(1) : formula;
        // Example: "=Page $$page_number of $$totalPage_number" on page 3 of 10 gives "Page 3 of
        // 10".
        return text.replace("$$page_number", String.valueOf(currentPageNumber))
                .replace("$$totalPage_number", String.valueOf(totalPages));
    }
}
