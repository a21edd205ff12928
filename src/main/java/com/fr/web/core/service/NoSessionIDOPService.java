/*
 * Base for services that handle a single op, so the op argument is dropped.
 */
package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不需要sessionID的服务, 处理一个op.
 */
public abstract class NoSessionIDOPService extends NoSessionIDService {

    /**
     * The op has already been matched by accept, so subclasses only implement the two-argument
     * form.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        process(req, res);
    }

    /**
     * 处理请求.
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
