/*
 * Fills ${name} placeholders in text with server values. render builds a name-to-value map from
 * config.xml's global parameters plus servletURL, then substitutes every placeholder it knows.
 * dealWithTemplate reads a classpath page, runs render on it, substitutes a second time from the
 * caller's map, and writes the result to the response.
 */
package com.fr.base.core.util;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.report.parameter.Parameter;
import com.fr.web.core.WebUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

/**
 * 用服务器自己的值填充文本中的${...}.
 */
public class TemplateUtils {
    /**
     * Group 1 is everything between ${ and the first }, so names cannot contain }.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private TemplateUtils() {
    }

    /**
     * 填充text中的${name}: servletURL是服务器的servlet路径(如/ReportServer), 其余的名字是config.xml中的全局参数.
     * 不认识的名字保持原样. text为null时返回null.
     */
    public static String render(String text) {
        if (text == null) {
            return null;
        }
        ConfigManager cm = FRContext.getConfigManager();
        Map values = new HashMap();
        Parameter[] ps = cm.getGlobal_Parameters();
        for (int i = 0; ps != null && i < ps.length; i++) {
            values.put(ps[i].getName(), ps[i].getValue());
        }
        // Put after the parameters, so servletURL wins over a global parameter of the same name; a
        // mapping of ReportServer gives /ReportServer.
        values.put("servletURL", "/" + cm.getServletMapping());
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1).trim();
            // An unknown name is replaced by m.group(), the full ${...} text. This leaves it
            // untouched for the second pass in dealWithTemplate.
            Object value = values.containsKey(name) ? values.get(name) : m.group();
            // quoteReplacement keeps $ and \ in values literal; otherwise appendReplacement would
            // treat them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static void dealWithTemplate(String path, HttpServletResponse res) throws Exception {
        dealWithTemplate(path, res, new HashMap());
    }

    /**
     * 把类路径上的页面写成HTML: 先按render填充, 再把${name}换成map中这个名字的值(String.valueOf, 原样写入,
     * 所以值要自己转义好). map中没有的名字保持原样.
     * @param path 页面在类路径上的路径, 如/com/fr/web/adhoc/html/adhocdata.html
     */
    public static void dealWithTemplate(String path, HttpServletResponse res, Map map) throws Exception {
        InputStream in = TemplateUtils.class.getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        String text;
        try {
            // The \A delimiter makes next() return the whole stream as one token; an empty
            // resource makes it throw.
            text = render(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1).trim();
            String value = map.containsKey(name) ? String.valueOf(map.get(name)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(sb);
        pw.flush();
        pw.close();
    }
}
