package com.fr.base.xml;

import java.io.ByteArrayInputStream;

/**
 * xml读写的公用方法.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * 把xml文本读到对象中.
     * @param xml xml文本
     * @param r 要读取的对象
     * @return r
     */
    public static XMLReadable readStringAsXMLable(String xml, XMLReadable r) throws Exception {
        return XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readXMLObject(r);
    }
}
