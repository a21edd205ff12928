/*
 * Static helpers for servlet requests and responses: reading one parameter, opening a UTF-8 HTML
 * writer, and turning the request parameters into a map. The parameter map is usually built by
 * parameters4SessionIDInfor and then flattened by dealWithExecuteParamMap.
 */
package com.fr.web.core;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * web请求的公用方法.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * 请求的参数(已解码), 没有时为null.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        // The container has already decoded the value; for a repeated name it returns the first
        // value.
        return req.getParameter(name);
    }

    /**
     * UTF-8文本的输出流.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        // Both are set before getWriter because the writer's encoding is fixed when it is
        // obtained.
        res.setContentType("text/html;charset=UTF-8");
        res.setCharacterEncoding("UTF-8");
        return res.getWriter();
    }

    /**
     * 请求的所有参数.
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map map = new HashMap();
        Iterator it = req.getParameterMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String[] values = (String[]) entry.getValue();
            // A single value is stored as a String, and several values stay an array; for
            // a=1&b=2&b=3 the map holds a to "1" and b to ["2","3"].
            map.put(entry.getKey(), values.length == 1 ? (Object) values[0] : values);
        }
        return map;
    }

    /**
     * 同一个Map, 值都转为字符串.
     */
    public static Map dealWithExecuteParamMap(Map map) {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            if (value instanceof String[]) {
                String[] values = (String[]) value;
                // Changes the given map in place and returns it: an array becomes its first
                // element, or null when empty, and null values are left alone.
                entry.setValue(values.length > 0 ? values[0] : null);
            } else if (value != null) {
                entry.setValue(value.toString());
            }
        }
        return map;
    }
}
