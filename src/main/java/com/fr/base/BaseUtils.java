/*
 * Loads images from the classpath and wraps them as Swing icons. Both readers turn a missing
 * resource or a failed decode into null instead of throwing.
 */
package com.fr.base;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 读取类路径上的图片和图标.
 */
public class BaseUtils {
    private BaseUtils() {
    }

    /**
     * 读取类路径上的图片, 如"/com/fr/base/images/cell/blank.gif"; 没有或读不出时为null.
     */
    public static BufferedImage readImage(String resource) {
        // A leading '/' resolves from the classpath root; without it the name is relative to the
        // com/fr/base package.
        URL url = BaseUtils.class.getResource(resource);
        if (url == null) {
            return null;
        }
        try {
            // ImageIO.read also returns null when no installed reader knows the format, so null
            // covers that case too.
            return ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 类路径上的图片做成的图标; 没有或读不出时为null.
     */
    public static Icon readIcon(String resource) {
        BufferedImage image = readImage(resource);
        return image == null ? null : new ImageIcon(image);
    }
}
