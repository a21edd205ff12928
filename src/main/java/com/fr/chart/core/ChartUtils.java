/*
 * Converts a Color into CSS colour text for chart scripts.
 */
package com.fr.chart.core;

import java.awt.Color;

/**
 * 图表的工具.
 */
public class ChartUtils {

    private ChartUtils() {
    }

    /**
     * 颜色的JS(CSS)写法: 不透明时为rgb(r,g,b), 否则为rgba(r,g,b,alpha), alpha在0到1之间; null为null.
     */
    public static String color2JS(Color color) {
        if (color == null) {
            return null;
        }
        String rgb = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        if (color.getAlpha() == 255) {
            return "rgb(" + rgb + ")";
        }
        // Alpha is scaled to 0..1 and rounded to two decimals: 128/255 = 0.50196, round(50.196) =
        // 50, giving 0.5 and so rgba(r,g,b,0.5).
        return "rgba(" + rgb + "," + Math.round(color.getAlpha() / 255.0 * 100) / 100.0 + ")";
    }
}
