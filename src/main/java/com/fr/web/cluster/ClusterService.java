/*
 * One node of a cluster as read from and written to a ClusterService XML element: its name,
 * address, port, web app, and whether it is this node or the main node. Values are filled only
 * through readXML; the getters expose them and equals compares all six fields.
 */
package com.fr.web.cluster;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;

/**
 * 集群中的一个服务: 服务名, ip, 端口, web应用名, 是否为自身, 是否为主服务.
 * cluster.xml中的形式: &lt;ClusterService serviceName="node1" ip="127.0.0.1" port="8075" webAppName="" self="true" main="false"/&gt;
 */
public class ClusterService implements XMLable {
    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;
    private boolean self = false;
    private boolean main = false;

    public ClusterService() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isMain() {
        return main;
    }

    /**
     * 读取ClusterService标签的属性.
     */
    public void readXML(XMLableReader reader) {
        // Attributes are read only when the reader is at the attribute stage of the element; a
        // missing string attribute becomes null and a missing flag becomes false.
        if (reader.isAttr()) {
            this.serviceName = reader.getAttrAsString("serviceName", null);
            this.ip = reader.getAttrAsString("ip", null);
            this.port = reader.getAttrAsString("port", null);
            this.webAppName = reader.getAttrAsString("webAppName", null);
            this.self = reader.getAttrAsBoolean("self", false);
            this.main = reader.getAttrAsBoolean("main", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes all six attributes back under the same names readXML reads, so a write followed
        // by a read gives an equal object.
        writer.startTAG("ClusterService").attr("serviceName", serviceName).attr("ip", ip).attr("port", port)
                .attr("webAppName", webAppName).attr("self", self).attr("main", main).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ClusterService)) {
            return false;
        }
        ClusterService other = (ClusterService) obj;
        // Null fields are compared through eq, so two services both lacking an ip are equal on
        // that field.
        return eq(serviceName, other.serviceName) && eq(ip, other.ip) && eq(port, other.port)
                && eq(webAppName, other.webAppName) && self == other.self && main == other.main;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Only serviceName and port feed the hash; this stays consistent with equals because equal
        // objects always share these two fields, and objects differing only in ip or flags simply
        // collide.
        return (serviceName == null ? 0 : serviceName.hashCode()) * 31 + (port == null ? 0 : port.hashCode());
    }
}
