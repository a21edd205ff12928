/*
 * Shared helpers for writing HTML: background CSS, painted as an inline image or as a plain color,
 * the JSON for hyperlink groups, and CSS hex colors.
 */
package com.fr.web.core;

import com.fr.base.background.Background;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.report.js.NameJavaScript;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写HTML的公用方法.
 */
public class HTMLWriterUtils {
    private HTMLWriterUtils() {
    }

    /**
     * 把背景写到标签的css上.
     * @param dimension 背景盖住的大小
     * @param asImage 把背景画成这么大的图片作为背景图, 否则写成背景色
     * @param fixed 内容滚动时背景不动
     */
    public static void writeBackground(Tag tag, Background background, Dimension dimension, boolean asImage,
                                       Repository repo, boolean fixed) {
        if (asImage) {
            // ARGB keeps any transparent parts of the background transparent in the PNG.
            BufferedImage image = GraphHelper.createBufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = image.createGraphics();
            background.paint(g2d, new Rectangle(0, 0, dimension.width, dimension.height));
            // The graphics context is released before the image is encoded.
            g2d.dispose();
            // Going through the Repository also records the image in the session's image list.
            repo.writeTagBackground(tag, image);
        } else {
            tag.css("background-color", toCss(background.getColor()));
        }
        if (fixed) {
            tag.css("background-attachment", "fixed");
        }
    }

    /**
     * 超链组的json: {"links": [{"name", "url", "target"}, ...]}, 浏览器中的FR.doHyperlink读它.
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repo) throws JSONException {
        JSONArray links = new JSONArray();
        for (int i = 0; i < group.size(); i++) {
            NameJavaScript js = group.getNameHyperlink(i);
            // With org.json, putting a null value removes the key, so a link without a name, url
            // or target just lacks that key.
            links.put(new JSONObject().put("name", js.getName()).put("url", js.getUrl()).put("target", js.getTarget()));
        }
        // For two links this gives {"links":[{...},{...}]} in group order; an empty group gives
        // {"links":[]}.
        return new JSONObject().put("links", links).toString();
    }

    /**
     * 颜色的css写法#rrggbb.
     */
    public static String toCss(Color color) {
        // Alpha is masked off and the 0x1000000 bit forces seven hex digits, so dropping the first
        // keeps leading zeros: blue gives 0xff, then 0x10000ff, then "0000ff".
        return "#" + Integer.toHexString(0x1000000 | (color.getRGB() & 0xffffff)).substring(1);
    }
}
