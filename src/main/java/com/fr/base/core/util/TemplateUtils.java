package com.fr.base.core.util;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.report.parameter.Parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用服务器自己的值填充文本中的${...}.
 */
public class TemplateUtils {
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
        values.put("servletURL", "/" + cm.getServletMapping());
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1).trim();
            Object value = values.containsKey(name) ? values.get(name) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
