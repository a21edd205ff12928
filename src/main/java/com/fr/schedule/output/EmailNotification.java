package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.report.web.EmailManager;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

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
        if (StringUtils.isBlank(em.getMailHost())) {
            throw new MessagingException("No mail host in config.xml");
        }
        Properties props = new Properties(System.getProperties());
        String host = em.getMailHost();
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            props.setProperty("mail.smtp.port", host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        props.setProperty("mail.smtp.host", host);
        boolean auth = StringUtils.isNotBlank(em.getUser());
        props.setProperty("mail.smtp.auth", String.valueOf(auth));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        if (StringUtils.isNotBlank(em.getFromEmailAddress())) {
            message.setFrom(new InternetAddress(em.getFromEmailAddress()));
        }
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setContent(html, "text/html;charset=UTF-8");
        if (auth) {
            Transport.send(message, em.getUser(), em.getPassword());
        } else {
            Transport.send(message);
        }
    }
}
