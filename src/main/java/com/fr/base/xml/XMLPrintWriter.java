/*
 * Writes indented XML to a Writer, starting with a UTF-8 declaration. Calls to startTAG, attr,
 * textNode and end are chained in document order. A list of open tag names gives each new line its
 * indent depth. tagOpen marks a start tag still missing its '>', so attributes can be added until
 * content or end arrives. An element closed with no content becomes '/>', and one given text
 * closes on the same line.
 */
package com.fr.base.xml;

import com.fr.base.CodeUtils;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 写出缩进xml的输出流.
 */
public class XMLPrintWriter {
    private PrintWriter out;
    /**
     * Names of the open elements, innermost last; end pops the last one.
     */
    private List tags = new ArrayList();
    // 开始标签还没有写出">"
    private boolean tagOpen = false;
    // 当前元素是否只有文本
    private boolean textOnly = false;

    public XMLPrintWriter(Writer writer) {
        this.out = new PrintWriter(writer);
        out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public XMLPrintWriter startTAG(String name) {
        closeOpenTag();
        newLine(tags.size());
        out.print("<" + name);
        tags.add(name);
        tagOpen = true;
        textOnly = false;
        return this;
    }

    /**
     * A null value writes no attribute at all; other values pass through CodeUtils.htmlEncode.
     */
    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(" " + name + "=\"" + CodeUtils.htmlEncode(value) + "\"");
        }
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter textNode(String text) {
        if (tagOpen) {
            out.print(">");
            tagOpen = false;
            textOnly = true;
        }
        if (text != null) {
            out.print(CodeUtils.htmlEncode(text));
        }
        return this;
    }

    public XMLPrintWriter end() {
        // Throws when no element is open, so each end must match an earlier startTAG.
        String name = (String) tags.remove(tags.size() - 1);
        if (tagOpen) {
            out.print("/>");
        } else {
            if (!textOnly) {
                newLine(tags.size());
            }
            out.print("</" + name + ">");
        }
        tagOpen = false;
        textOnly = false;
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        // Ends the output with a line break before closing the underlying writer.
        out.println();
        out.close();
    }

    private void closeOpenTag() {
        if (tagOpen) {
            out.print(">");
            tagOpen = false;
        }
    }

    private void newLine(int depth) {
        out.println();
        for (int i = 0; i < depth; i++) {
            out.print("  ");
        }
    }
}
