/*
 * Holds what one HTML page write needs: a SessionIDInfor that collects the images used on the
 * page, and the Browser resolved from the request's User-Agent. writeTagBackground ties them
 * together: it records an image in the session and embeds the same image in a tag's CSS as an
 * inline PNG.
 */
package com.fr.web;

import com.fr.base.core.html.Tag;
import com.fr.web.core.SessionIDInfor;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * 写一页HTML时用到的东西: 会话(其中的图片)和浏览器.
 */
public class Repository {
    private SessionIDInfor sessionIDInfor = new SessionIDInfor();
    private Browser browser;

    /**
     * @param userAgent 浏览器的User-Agent, 没有时为null
     */
    public Repository(String userAgent) {
        // The browser is resolved once, here, and the same Browser is returned for the life of
        // this object.
        this.browser = Browser.resolve(userAgent);
    }

    public SessionIDInfor getSessionIDInfor() {
        return sessionIDInfor;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * 把图片(BufferedImage)记到会话中, 并以png的data URI作为标签的背景图.
     */
    public void writeTagBackground(Tag tag, Image image) {
        // The image is recorded before encoding, so it stays in the session even if the PNG write
        // below throws.
        sessionIDInfor.addImage(image);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The cast means only BufferedImage instances are accepted; any other Image subtype
            // fails here with ClassCastException.
            ImageIO.write((BufferedImage) image, "png", out);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers do not declare it.
            throw new IllegalStateException(e);
        }
        // The whole PNG is inlined as base64 in the CSS value, so the browser makes no separate
        // image request, but the page grows with the image size.
        tag.css("background-image", "url(data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray()) + ")");
        tag.css("background-repeat", "no-repeat");
    }
}
