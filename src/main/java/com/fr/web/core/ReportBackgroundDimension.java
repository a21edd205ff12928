/*
 * A Dimension type for the pixel area a report background covers.
 */
package com.fr.web.core;

import java.awt.Dimension;

/**
 * 报表背景要盖住的区域大小, 像素.
 */
public class ReportBackgroundDimension extends Dimension {

    public ReportBackgroundDimension(int width, int height) {
        super(width, height);
    }
}
