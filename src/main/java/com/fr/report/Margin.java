/*
 * Holds four page margins in inches, fixed at construction. ReportPage reads them and uses 0 for
 * every margin when a page has no paper setting.
 */
package com.fr.report;

/**
 * 页边距, 英寸.
 */
public class Margin {
    private double top;
    private double left;
    private double bottom;
    private double right;

    /**
     * The argument order is top, left, bottom, right, and ReportSettings passes marginTop,
     * marginLeft, marginBottom, marginRight in that order.
     */
    public Margin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRight() {
        return right;
    }
}
