/*
 * Classifies a request's browser as IE or not from its User-Agent, and derives one layout flag for
 * the sheet container from that.
 */
package com.fr.web;

/**
 * 看报表的浏览器, 由User-Agent认出.
 */
public class Browser {
    private boolean ie;

    private Browser(boolean ie) {
        this.ie = ie;
    }

    /**
     * @param userAgent 请求的User-Agent, 没有时(例如定时输出)为null
     */
    public static Browser resolve(String userAgent) {
        // Older IE sends "MSIE" while IE 11 sends "Trident" without it; a null User-Agent counts
        // as not IE.
        return new Browser(userAgent != null && (userAgent.indexOf("MSIE") >= 0 || userAgent.indexOf("Trident") >= 0));
    }

    /**
     * 报表内容的容器是否要裁掉超出的部分: IE会把容器撑大到内容的大小, 其他浏览器要裁掉.
     */
    public boolean shouldSetOverflowAsHiddenOnSheetContainer() {
        return !ie;
    }
}
