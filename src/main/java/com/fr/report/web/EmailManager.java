package com.fr.report.web;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;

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
