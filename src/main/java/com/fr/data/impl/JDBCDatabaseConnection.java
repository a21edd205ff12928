/*
 * A JDBC connection configured with a driver class, URL, user and password. createConnection loads
 * the driver class when one is set, opens a connection through DriverManager, and returns what
 * MemoryConnection.record gives back for it along with the URL and user. The four settings are
 * persisted as attributes of one DatabaseAttr element.
 */
package com.fr.data.impl;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.pool.MemoryConnection;

import java.sql.DriverManager;

/**
 * JDBC数据连接: 驱动, URL, 用户名和密码.
 */
public class JDBCDatabaseConnection extends DatabaseConnection {
    private String driver;
    private String url;
    private String user;
    private String password;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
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

    public java.sql.Connection createConnection() throws Exception {
        // Loading the class by name lets the driver register itself with DriverManager. A null
        // driver relies on one that is already registered.
        if (driver != null) {
            Class.forName(driver);
        }
        // Each call opens a new JDBC connection. Closing it is left to the caller.
        return MemoryConnection.record(DriverManager.getConnection(url, user, password), url, user);
    }

    public void readXML(XMLableReader reader) {
        // Only the DatabaseAttr child is read, and fields whose attribute is absent are set to
        // null.
        if (reader.isChildNode() && "DatabaseAttr".equals(reader.getTagName())) {
            driver = reader.getAttrAsString("driver", null);
            url = reader.getAttrAsString("url", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All four settings are written as attributes of the same element that readXML reads.
        writer.startTAG("DatabaseAttr").attr("driver", driver).attr("url", url)
                .attr("user", user).attr("password", password).end();
    }
}
