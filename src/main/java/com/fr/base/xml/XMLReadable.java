package com.fr.base.xml;

/**
 * 可以从xml中读取的对象.
 */
public interface XMLReadable {

    /**
     * 读取xml: 先以元素本身调用一次(isAttr), 再对每个子元素各调用一次(isChildNode).
     * @param reader 当前标签xmlReader
     */
    public void readXML(XMLableReader reader);
}
