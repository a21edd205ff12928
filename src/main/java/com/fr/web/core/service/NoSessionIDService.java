package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不需要sessionID的服务, 处理一组op.
 */
public abstract class NoSessionIDService {

    /**
     * 是否处理这个op.
     */
    public abstract boolean accept(String op);

    /**
     * 处理请求.
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
