/*
 * Decodes the image bytes once in the constructor and draws the image at its own pixel size,
 * without using the page numbers.
 */
package com.fr.report.core.headerfooter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 页眉页脚中的图片, 按原大小画出.
 */
public class ImageHFElement extends HFElement {
    private BufferedImage image;

    /**
     * @param data 图片文件(png, jpg, gif)的字节
     */
    public ImageHFElement(byte[] data) {
        try {
            // An unreadable stream is rethrown as IllegalArgumentException, so callers catch a
            // single unchecked type.
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        // ImageIO.read returns null rather than throwing when no reader recognises the bytes, so
        // that case is rejected here too.
        if (image == null) {
            throw new IllegalArgumentException("Not an image.");
        }
    }

    public Dimension paint(Graphics2D g2d, int x, int y, int currentPageNumber, int totalPages) {
        g2d.drawImage(image, x, y, null);
        return new Dimension(image.getWidth(), image.getHeight());
    }
}
