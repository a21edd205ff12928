/*
 * Builds an HTML element tree through chained setters and serialises it with toHtml, which
 * recurses through writeHtml into child tags. Attributes and css entries keep insertion order
 * because both live in ListMaps, and children are written in the order they were added. Values,
 * the class list and text children pass through CodeUtils.htmlEncode; tag names and keys are
 * written as given.
 */
package com.fr.base.core.html;

import com.fr.base.CodeUtils;
import com.fr.base.core.util.ListMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一个HTML标签: 名字, 属性, css, class, 子标签和文字; toHtml()写出它.
 */
public class Tag {
    // 没有结束标签的元素
    private static final String VOID_ELEMENTS = " area br col hr img input meta ";

    private String name;
    private Map attributes = new ListMap();
    private Map css = new ListMap();
    private String cls;
    // 子标签(Tag)和文字(String), 按加入的顺序
    private List children = new ArrayList();

    public Tag(String name) {
        this.name = name;
    }

    public Tag attr(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public Tag css(String key, String value) {
        css.put(key, value);
        return this;
    }

    /**
     * 加一个class名字.
     */
    public Tag cls(String cls) {
        // Repeated calls accumulate: cls("a").cls("b") produces class="a b".
        this.cls = this.cls == null ? cls : this.cls + " " + cls;
        return this;
    }

    public Tag sub(Tag tag) {
        children.add(tag);
        return this;
    }

    /**
     * 加一段文字, 写出时转义.
     */
    public Tag text(String text) {
        children.add(text);
        return this;
    }

    public String toHtml() {
        StringBuffer sb = new StringBuffer();
        writeHtml(sb);
        return sb.toString();
    }

    private void writeHtml(StringBuffer sb) {
        sb.append('<').append(name);
        if (cls != null) {
            sb.append(" class=\"").append(CodeUtils.htmlEncode(cls)).append('"');
        }
        if (!css.isEmpty()) {
            sb.append(" style=\"");
            for (Iterator it = css.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Each css pair becomes key:value; so the style attribute reads like
                // color:red;width:10px;.
                sb.append(entry.getKey()).append(':').append(CodeUtils.htmlEncode(String.valueOf(entry.getValue()))).append(';');
            }
            sb.append('"');
        }
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(' ').append(entry.getKey()).append("=\"").append(CodeUtils.htmlEncode(String.valueOf(entry.getValue()))).append('"');
        }
        sb.append('>');
        // The spaces around the name make this an exact word match, so br matches but b does not.
        // For void elements, children are dropped and no closing tag is written.
        if (VOID_ELEMENTS.indexOf(" " + name + " ") >= 0) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            // Children are either Tag or String, as added by sub and text; anything else fails the
            // String cast.
            if (child instanceof Tag) {
                ((Tag) child).writeHtml(sb);
            } else {
                sb.append(CodeUtils.htmlEncode((String) child));
            }
        }
        sb.append("</").append(name).append('>');
    }
}
