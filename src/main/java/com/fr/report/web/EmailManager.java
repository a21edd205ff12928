package com.fr.report.web;

import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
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
     * 读取fr_server_getmailinfo写出的键: serverName, userName, passWord, fromAddress.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        String host = jo.getString("serverName");
        String userName = jo.getString("userName");
        String passWord = jo.getString("passWord");
        String fromAddress = jo.getString("fromAddress");
        mailHost = host;
        user = userName;
        password = passWord;
        fromEmailAddress = fromAddress;
    }

    /**
     * 通过设置的SMTP服务器发一封测试邮件. 邮件会话建立在System.getProperties()上,
     * 所以mail.smtp.port等系统属性有效; 用户名为空时不认证.
     * @param toAddress 收件人
     */
    public void sendTestMail(String toAddress) throws Exception {
        Properties props = new Properties(System.getProperties());
        if (mailHost != null) {
            props.setProperty("mail.smtp.host", mailHost);
        }
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(fromEmailAddress));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
        message.setSubject("Test mail");
        message.setText("This mail tests the mail settings of the report server.");
        message.setSentDate(new Date());
        Transport transport = session.getTransport("smtp");
        try {
            transport.connect(mailHost, StringUtils.isEmpty(user) ? null : user, password);
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            mailHost = reader.getAttrAsString("mailHost", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmailManager").attr("mailHost", mailHost).attr("user", user)
                .attr("password", password).attr("fromEmailAddress", fromEmailAddress).end();
    }
}
