/*
 * Wraps formula text so that the stored content always begins with an equals sign.
 */
package com.fr.report.cellElement;

/**
 * 公式: 以"="开头的文本.
 */
public class Formula {
    private String content;

    /**
     * @param content 公式文本, 没有"="时在前面加上
     */
    public Formula(String content) {
        // Example: "A1+1" is stored as "=A1+1", while "=A1+1" is kept as given.
        this.content = content.startsWith("=") ? content : "=" + content;
    }

    /**
     * 文本是否是公式(以"="开头).
     */
    public static boolean isFormula(String text) {
        return text != null && text.startsWith("=");
    }

    /**
     * 公式文本, 以"="开头.
     */
    public String getContent() {
        return content;
    }

    public String toString() {
        return content;
    }
}
