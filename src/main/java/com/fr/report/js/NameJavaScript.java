/*
 * Holds a link's name, URL and target window. All three are set only in the constructor and read
 * through getters.
 */
package com.fr.report.js;

/**
 * 一个有名字的超链: 打开url, 目标窗口target.
 */
public class NameJavaScript {
    private String name;
    private String url;
    private String target;

    public NameJavaScript(String name, String url, String target) {
        this.name = name;
        this.url = url;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }
}
