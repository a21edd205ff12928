/*
 * Holds a paper width and height in inches, fixed at construction.
 */
package com.fr.report;

/**
 * 纸张大小, 英寸.
 */
public class PaperSize {
    /**
     * The default paper in ReportSettings; at 96 dpi it comes to 794 by 1122 pixels.
     */
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(8.27, 11.69);

    private double width;
    private double height;

    public PaperSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
