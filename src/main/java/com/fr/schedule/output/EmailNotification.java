/*
 * Sends a result as HTML mail through the server's configured mail settings, and refuses when no
 * mail host is set.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.report.web.EmailManager;

import javax.mail.MessagingException;

/**
 * 用邮件发出定时结果.
 */
public class EmailNotification {

    /**
     * 服务器的邮件设置, 即config.xml的EmailManager.
     */
    public static EmailManager getEmailManager() {
        return FRContext.getConfigManager().getEmailManager();
    }

    /**
     * 发送一封HTML邮件. 邮件服务器可写成host或host:port; 给出用户时先登录.
     */
    public static void send(String to, String subject, String html) throws MessagingException {
        EmailManager em = getEmailManager();
        // The blank host is checked up front, so the caller gets a clear MessagingException
        // instead of a send attempt with no host.
        if (StringUtils.isBlank(em.getMailHost())) {
            throw new MessagingException("No mail host in config.xml");
        }
        // The body goes out as text/html with a UTF-8 charset, matching the UTF-8 meta tag the job
        // writes.
        em.send(to, subject, html, "text/html;charset=UTF-8");
    }
}
