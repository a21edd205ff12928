/*
 * Wraps the servlet request it is constructed with, keeping it in a private field.
 */
package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * 交给报表和分析定义的请求: 包装一个HttpServletRequest.
 */
public class HttpServletReportletRequest {
    private HttpServletRequest request;

    public HttpServletReportletRequest(HttpServletRequest request) {
        this.request = request;
    }
}
