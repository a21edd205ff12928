/*
 * Wraps one DOM element, parsed with the JDK DocumentBuilder, and hands it to XMLReadable objects.
 * readXMLObject first calls readXML with a reader flagged as the element itself (isAttr), then
 * once for each child element with a reader flagged as a child (isChildNode). That lets one
 * readXML method read attributes on the first call and handle each child on the later calls. The
 * attribute getters return the given default when the attribute is absent.
 */
package com.fr.base.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取xml的读取器, 位于一个元素上.
 */
public class XMLableReader {
    private Element element;
    /**
     * True for the element's own call, false for a child's call.
     */
    private boolean attr;

    private XMLableReader(Element element, boolean attr) {
        this.element = element;
        this.attr = attr;
    }

    /**
     * 从输入流建立位于根元素上的读取器.
     * @param in 输入流
     * @return 读取器
     */
    public static XMLableReader createXMLableReader(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return new XMLableReader(factory.newDocumentBuilder().parse(in).getDocumentElement(), true);
    }

    /**
     * 读取当前元素到对象: 先以元素本身调用一次, 再对每个子元素调用一次.
     * @param r 要读取的对象
     * @return r
     */
    public XMLReadable readXMLObject(XMLReadable r) {
        r.readXML(new XMLableReader(element, true));
        NodeList children = element.getChildNodes();
        // Only direct child elements are visited; text, comments and deeper descendants are
        // skipped.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                r.readXML(new XMLableReader((Element) child, false));
            }
        }
        return r;
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return element.getTagName();
    }

    /**
     * 当前元素的文本, 没有文本时为null.
     */
    public String getElementValue() {
        // Joins all direct text and CDATA children, so text split by a child element is
        // concatenated. Whitespace between child tags counts as text, and only an element with no
        // such child gives null.
        StringBuffer sb = new StringBuffer();
        boolean hasText = false;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(child.getNodeValue());
                hasText = true;
            }
        }
        return hasText ? sb.toString() : null;
    }

    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            // The value is trimmed first; a present value that does not parse, such as "12px",
            // also yields the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            return value == null ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        // Boolean.valueOf is true only for "true" in any letter case, so any other present value
        // gives false rather than the default.
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
