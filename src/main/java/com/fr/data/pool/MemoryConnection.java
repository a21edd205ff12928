/*
 * Tracks JDBC connections that are still open. record wraps a connection in a dynamic proxy and
 * adds its handler to the shared static OPEN list. A close call made through that proxy removes
 * the handler again, and allConnectionInfo copies the describing lines out. Every access to OPEN
 * is synchronized on the list itself.
 */
package com.fr.data.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 记录服务器打开且还没有关闭的数据库连接.
 */
public class MemoryConnection implements InvocationHandler {
    /**
     * Holds one MemoryConnection handler per recorded connection not yet closed through its proxy.
     */
    private static final List OPEN = new ArrayList();

    private Connection connection;
    private String info;

    private MemoryConnection(Connection connection, String url, String user) {
        this.connection = connection;
        this.info = "URL: " + url + ", user: " + user + ", since: "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 记录连接, 返回的连接关闭时就不再记录.
     */
    public static Connection record(Connection connection, String url, String user) {
        MemoryConnection handler = new MemoryConnection(connection, url, user);
        synchronized (OPEN) {
            OPEN.add(handler);
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[]{Connection.class}, handler);
    }

    /**
     * 每个打开的连接一行: URL, 用户, 打开的时间.
     */
    public static String[] allConnectionInfo() {
        synchronized (OPEN) {
            String[] infos = new String[OPEN.size()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = ((MemoryConnection) OPEN.get(i)).info;
            }
            return infos;
        }
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("close".equals(method.getName())) {
            synchronized (OPEN) {
                // Handlers are compared by identity, and removal happens before the real close, so
                // the entry goes even if close then throws.
                OPEN.remove(this);
            }
        }
        try {
            return method.invoke(connection, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the driver's own SQLException or
            // runtime error.
            throw e.getTargetException();
        }
    }
}
