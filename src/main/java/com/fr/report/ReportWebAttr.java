/*
 * Holds a report's web settings: four lists of style-sheet and script references, an optional
 * printer name list and a cache validity time. Each list is read from and written to a tag of its
 * own, with one child element per entry. readXML and writeXML use the same tag names. Empty lists
 * and a zero time are not written, and reading a missing tag leaves the list empty and the time 0.
 */
package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表的web属性: 引入的css和js, 打印机, 缓存有效时间.
 */
public class ReportWebAttr implements XMLable {
    private List cssImports = new ArrayList();
    private List writeCssImports = new ArrayList();
    private List widgetCssImports = new ArrayList();
    private List jsImports = new ArrayList();
    private Printer printer;
    /**
     * 0 means not set; writeXML omits it, and readXML defaults back to 0.
     */
    private long cacheValidateTime = 0;

    public int getCSSImportCount() {
        return cssImports.size();
    }

    public String getCSSImport(int index) {
        return (String) cssImports.get(index);
    }

    public int getWriteCSSImportCount() {
        return writeCssImports.size();
    }

    public String getWriteCSSImport(int index) {
        return (String) writeCssImports.get(index);
    }

    public int getWidgetCSSImportCount() {
        return widgetCssImports.size();
    }

    public String getWidgetCSSImport(int index) {
        return (String) widgetCssImports.get(index);
    }

    public int getJSImportCount() {
        return jsImports.size();
    }

    public String getJSImport(int index) {
        return (String) jsImports.get(index);
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public long getCacheValidateTime() {
        return cacheValidateTime;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            cacheValidateTime = reader.getAttrAsLong("cacheValidateTime", 0);
        } else {
            String tagName = reader.getTagName();
            if ("CSSImport".equals(tagName)) {
                readList(reader, cssImports);
            } else if ("WriteCSSImport".equals(tagName)) {
                readList(reader, writeCssImports);
            } else if ("WidgetCSSImport".equals(tagName)) {
                readList(reader, widgetCssImports);
            } else if ("JSImport".equals(tagName)) {
                readList(reader, jsImports);
            } else if ("Printer".equals(tagName)) {
                // Names are gathered into a temporary list, and any earlier printer is replaced by
                // a new one.
                final List list = new ArrayList();
                readList(reader, list);
                printer = new Printer();
                printer.setPrinters((String[]) list.toArray(new String[list.size()]));
            }
        }
    }

    private static void readList(XMLableReader reader, final List list) {
        // Clearing first makes a repeated tag replace the list instead of appending to it.
        list.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Any child element with text is collected whatever its tag name, so the item
                // names written by writeList are not checked on reading.
                if (reader.isChildNode() && reader.getElementValue() != null) {
                    list.add(reader.getElementValue());
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written before any child tag, because attributes belong to the enclosing start tag.
        if (cacheValidateTime != 0) {
            writer.attr("cacheValidateTime", cacheValidateTime);
        }
        writeList(writer, "CSSImport", "css", cssImports);
        writeList(writer, "WriteCSSImport", "css", writeCssImports);
        writeList(writer, "WidgetCSSImport", "css", widgetCssImports);
        writeList(writer, "JSImport", "js", jsImports);
        if (printer != null) {
            List list = new ArrayList();
            // Names are copied into a list so writeList can be reused. An empty name array writes
            // no Printer tag, so reading it back leaves printer null.
            for (int i = 0; i < printer.getPrinters().length; i++) {
                list.add(printer.getPrinters()[i]);
            }
            writeList(writer, "Printer", "PrinterName", list);
        }
    }

    private static void writeList(XMLPrintWriter writer, String tag, String itemTag, List list) {
        // Empty lists produce no tag at all.
        if (list.isEmpty()) {
            return;
        }
        writer.startTAG(tag);
        for (int i = 0; i < list.size(); i++) {
            writer.startTAG(itemTag).textNode((String) list.get(i)).end();
        }
        writer.end();
    }
}
