/*
 * Keeps three named collections for datasource.xml: JDBC connections, server data sets and ad hoc
 * data sets. Each sits in an insertion-ordered ListMap, so names iterate and are written in the
 * order they were added or read. readXML fills each map when its wrapper tag appears, clearing it
 * first, and writeXML writes them back under one DatasourceManager tag. removeADHOC is the only
 * member here that persists a change itself, through the current Env.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * 管理服务器的数据连接, 服务器数据集和即席查询数据集(datasource.xml).
 */
public class DatasourceManager extends XMLFileManager {
    private Map connectionMap = new ListMap();
    private Map tableDataMap = new ListMap();
    private Map adhocMap = new ListMap();

    public String fileName() {
        return "datasource.xml";
    }

    public Iterator getConnectionNameIterator() {
        return connectionMap.keySet().iterator();
    }

    public Connection getConnection(String name) {
        // Unknown names give null; getTableData and getADHOC behave the same way.
        return (Connection) connectionMap.get(name);
    }

    public void putConnection(String name, Connection connection) {
        connectionMap.put(name, connection);
    }

    /**
     * 服务器数据集(TableDataMap)的名字.
     */
    public Iterator getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }

    public TableData getTableData(String name) {
        return (TableData) tableDataMap.get(name);
    }

    /**
     * 即席查询数据集(ADHOCMap)的名字.
     */
    public Iterator getADHOCNameIterator() {
        return adhocMap.keySet().iterator();
    }

    public TableData getADHOC(String name) {
        return (TableData) adhocMap.get(name);
    }

    /**
     * 加入或替换一个即席查询数据集; 为null时不加.
     */
    public void putADHOC(String name, ADHOCTableData tableData) {
        if (tableData != null) {
            adhocMap.put(name, tableData);
        }
    }

    /**
     * 删除一个即席查询数据集并写回datasource.xml.
     */
    public void removeADHOC(String name) throws Exception {
        // The file is rewritten only when a set was actually removed and an Env is set. The write
        // saves the whole manager, connections included.
        if (adhocMap.remove(name) != null && FRContext.getCurrentEnv() != null) {
            FRContext.getCurrentEnv().writeResource(this);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ("TableDataMap".equals(reader.getTagName()) || "ADHOCMap".equals(reader.getTagName()))) {
            final Map map = "TableDataMap".equals(reader.getTagName()) ? tableDataMap : adhocMap;
            // Clearing first means the file's content replaces the map. A file lacking this tag
            // leaves the map as it was.
            map.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        // Sets without a name all go under "", and a later set with the same name
                        // replaces an earlier one.
                        String name = reader.getAttrAsString("name", "");
                        TableData tableData = DataXMLUtils.readXMLTableData(reader);
                        // TableDataMap accepts any set that was read. ADHOCMap accepts only
                        // ADHOCTableData, so other types, or a null result, are logged and
                        // dropped.
                        if (map == tableDataMap ? tableData != null : tableData instanceof ADHOCTableData) {
                            map.put(name, tableData);
                        } else {
                            FRContext.getLogger().log(Level.WARNING, "Data set " + name + " skipped");
                        }
                    }
                }
            });
        }
        if (reader.isChildNode() && "ConnectionMap".equals(reader.getTagName())) {
            connectionMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                        // Every Connection entry is read as a JDBCDatabaseConnection, whatever its
                        // content.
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
        writeTableDataMap(writer, "TableDataMap", tableDataMap);
        writeTableDataMap(writer, "ADHOCMap", adhocMap);
        writer.end();
    }

    private static void writeTableDataMap(XMLPrintWriter writer, String tag, Map map) {
        // Empty data set maps are left out entirely, while ConnectionMap is always written, even
        // with no entries.
        if (map.isEmpty()) {
            return;
        }
        writer.startTAG(tag);
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableData tableData = (TableData) entry.getValue();
            // The class attribute records each set's concrete class name next to its name.
            writer.startTAG("TableData").attr("name", (String) entry.getKey()).attr("class", tableData.getClass().getName());
            tableData.writeXML(writer);
            writer.end();
        }
        writer.end();
    }
}
