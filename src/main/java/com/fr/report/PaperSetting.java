/*
 * Bundles a paper size, its margins and an orientation, all fixed at construction. ReportPage
 * swaps the paper's width and height when orientation is 1 and keeps them for any other value.
 */
package com.fr.report;

/**
 * 纸张设置: 纸张大小, 页边距和方向(0纵向, 1横向: 纸张的宽和高对调).
 */
public class PaperSetting {
    private PaperSize paperSize;
    private Margin margin;
    private int orientation;

    public PaperSetting(PaperSize paperSize, Margin margin, int orientation) {
        this.paperSize = paperSize;
        this.margin = margin;
        this.orientation = orientation;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public int getOrientation() {
        return orientation;
    }
}
