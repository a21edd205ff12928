package com.fr.base.xml;

/**
 * 可以写成xml的对象.
 */
public interface XMLWriter {

    /**
     * 写入xml
     * @param writer xml流
     */
    public void writeXML(XMLPrintWriter writer);
}
