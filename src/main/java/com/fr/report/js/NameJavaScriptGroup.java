/*
 * Keeps links in the order they were added. getNameHyperlink reads by that position and throws for
 * an index outside 0 to size()-1.
 */
package com.fr.report.js;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组有名字的超链, 点击元素时在浏览器中选一个打开.
 */
public class NameJavaScriptGroup {
    private List list = new ArrayList();

    public void addNameHyperlink(NameJavaScript js) {
        list.add(js);
    }

    public int size() {
        return list.size();
    }

    public NameJavaScript getNameHyperlink(int index) {
        return (NameJavaScript) list.get(index);
    }
}
