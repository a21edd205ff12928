/*
 * Reads and writes cache.xml: a CacheManager tag carrying alwaysReloadTpl, with a DbConfig child
 * holding the database cache's CacheConfig attributes.
 */
package com.fr.base.file;

import com.fr.base.XMLFileManager;
import com.fr.base.cache.CacheConfig;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 管理服务器的缓存设置(cache.xml): 数据库结果的缓存, 是否每次重新读取模板.
 */
public class CacheManager extends XMLFileManager {
    private CacheConfig dbConfig = new CacheConfig();
    private boolean alwaysReloadTpl = false;

    public String fileName() {
        return "cache.xml";
    }

    public CacheConfig getDbConfig() {
        return dbConfig;
    }

    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute resets the flag to false rather than keeping its current value.
            alwaysReloadTpl = reader.getAttrAsBoolean("alwaysReloadTpl", false);
        } else if ("DbConfig".equals(reader.getTagName())) {
            reader.readXMLObject(dbConfig);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CacheManager").attr("alwaysReloadTpl", alwaysReloadTpl);
        // startTAG must directly precede dbConfig.writeXML, which only adds attributes to the open
        // tag. The two end calls then close DbConfig and CacheManager.
        writer.startTAG("DbConfig");
        dbConfig.writeXML(writer);
        writer.end();
        writer.end();
    }
}
