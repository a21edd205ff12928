package com.fr.base.file;

import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.util.Iterator;
import java.util.Map;

/**
 * 管理服务器的数据连接(datasource.xml).
 */
public class DatasourceManager extends XMLFileManager {
    private Map connectionMap = new ListMap();

    public String fileName() {
        return "datasource.xml";
    }

    public Iterator getConnectionNameIterator() {
        return connectionMap.keySet().iterator();
    }

    public Connection getConnection(String name) {
        return (Connection) connectionMap.get(name);
    }

    public void putConnection(String name, Connection connection) {
        connectionMap.put(name, connection);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ConnectionMap".equals(reader.getTagName())) {
            connectionMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
                        reader.readXMLObject(connection);
                        connectionMap.put(reader.getAttrAsString("name", ""), connection);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        writer.startTAG("ConnectionMap");
        Iterator it = getConnectionNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            writer.startTAG("Connection").attr("name", name);
            getConnection(name).writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.end();
    }
}
