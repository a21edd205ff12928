/*
 * Per-session holder that collects the images added while writing a page.
 */
package com.fr.web.core;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个报表会话的信息: 当前页用到的图片.
 */
public class SessionIDInfor {
    /**
     * Images are kept in insertion order until clearImages is called.
     */
    private List images = new ArrayList();

    public void addImage(Image image) {
        images.add(image);
    }

    public void clearImages() {
        images.clear();
    }
}
