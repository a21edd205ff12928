package com.fr.base.core;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * 画图的公用方法.
 */
public class GraphHelper {
    private GraphHelper() {
    }

    /**
     * 建立图片, 宽和高至少为1像素.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        return new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
    }

    public static void fill(Graphics2D g2d, Shape shape) {
        g2d.fill(shape);
    }
}
