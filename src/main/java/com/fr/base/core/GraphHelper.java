/*
 * Drawing helpers: image creation with a minimum size, shape filling, and a mapping from the
 * LINE_* codes to Strokes.
 */
package com.fr.base.core;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

/**
 * 画图的公用方法.
 */
public class GraphHelper {
    public static final int LINE_THIN = 1;
    public static final int LINE_MEDIUM = 2;
    public static final int LINE_DASH = 3;
    public static final int LINE_DOT = 4;
    public static final int LINE_THICK = 5;

    private GraphHelper() {
    }

    /**
     * 建立图片, 宽和高至少为1像素.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // BufferedImage rejects a width or height of zero or less, so both are raised to at least
        // 1. A 0 x 20 request yields a 1 x 20 image.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
    }

    public static void fill(Graphics2D g2d, Shape shape) {
        g2d.fill(shape);
    }

    /**
     * 线型对应的画笔: 细, 中, 虚线, 点线, 粗; 其余为细线.
     */
    public static Stroke getStroke(int style) {
        switch (style) {
            case LINE_MEDIUM:
                return new BasicStroke(2);
            case LINE_DASH:
                // Dash arrays alternate drawn and skipped lengths: 6 on, 3 off here. The dotted
                // style below uses 1 on, 2 off.
                return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{6, 3}, 0);
            case LINE_DOT:
                return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{1, 2}, 0);
            case LINE_THICK:
                return new BasicStroke(3);
            default:
                // LINE_THIN and any unknown code land here as a 1-pixel solid line.
                return new BasicStroke(1);
        }
    }
}
