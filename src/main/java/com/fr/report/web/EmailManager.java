/*
 * Holds SMTP settings (host, user, password and sender) and sends mail with them through JavaMail.
 * The settings come from XML attributes, a JSON object or the setters. send turns them into
 * session properties, and sendTestMail calls send with a fixed plain-text message. writeXML writes
 * the same four attributes that readXML reads.
 */
package com.fr.report.web;

import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件服务器设置.
 */
public class EmailManager implements XMLable {
    private String mailHost;
    private String user;
    private String password;
    private String fromEmailAddress;

    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
     * 读取fr_server_getmailinfo写出的键: serverName, userName, fromAddress, 和可选的passWord(没有时密码不变).
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // All required keys are read before any field is assigned. A missing key therefore throws
        // JSONException and leaves every setting unchanged.
        String host = jo.getString("serverName");
        String userName = jo.getString("userName");
        String passWord = jo.optString("passWord", password);
        String fromAddress = jo.getString("fromAddress");
        mailHost = host;
        user = userName;
        password = passWord;
        fromEmailAddress = fromAddress;
    }

    /**
     * 通过设置的SMTP服务器发一封测试邮件.
     * @param toAddress 收件人
     */
    public void sendTestMail(String toAddress) throws MessagingException {
        send(toAddress, "Test mail", "This mail tests the mail settings of the report server.", "text/plain;charset=UTF-8");
    }

    /**
     * 通过设置的SMTP服务器发一封邮件. 邮件会话建立在System.getProperties()上, 所以mail.smtp.port等
     * 系统属性有效; 邮件服务器也可写成host:port. 用户名为空时不认证.
     * @param to 收件人
     * @param subject 主题
     * @param content 内容
     * @param type 内容的类型, 如text/html;charset=UTF-8
     */
    public void send(String to, String subject, String content, String type) throws MessagingException {
        // System properties become defaults of this Properties object, so values set here win over
        // them without being written back to the system.
        Properties props = new Properties(System.getProperties());
        String host = mailHost;
        // The last colon splits off a port: "mailhost:25" sets port 25 and host mailhost. A colon
        // at the first position is not treated as a port separator.
        int colon = host == null ? -1 : host.lastIndexOf(':');
        if (colon > 0) {
            props.setProperty("mail.smtp.port", host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        // With no host set, mail.smtp.host is left to the system properties.
        if (host != null) {
            props.setProperty("mail.smtp.host", host);
        }
        boolean auth = StringUtils.isNotBlank(user);
        // Auth is set either way, so a system-wide mail.smtp.auth never decides it.
        props.setProperty("mail.smtp.auth", String.valueOf(auth));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        if (StringUtils.isNotBlank(fromEmailAddress)) {
            message.setFrom(new InternetAddress(fromEmailAddress));
        }
        // to may hold several comma-separated addresses. Malformed input throws AddressException,
        // which is a MessagingException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        // The subject is encoded as UTF-8 so that non-ASCII text survives.
        message.setSubject(subject, "UTF-8");
        message.setContent(content, type);
        message.setSentDate(new Date());
        if (auth) {
            // Credentials are passed only when a user is set, and they match the mail.smtp.auth
            // value set above.
            Transport.send(message, user, password);
        } else {
            Transport.send(message);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute pass assigns the fields; a missing attribute becomes null.
        if (reader.isAttr()) {
            mailHost = reader.getAttrAsString("mailHost", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names match readXML, so a written tag reads back to the same four values.
        writer.startTAG("EmailManager").attr("mailHost", mailHost).attr("user", user)
                .attr("password", password).attr("fromEmailAddress", fromEmailAddress).end();
    }
}
