package com.fr.data.impl;

/**
 * 数据库连接: 能打开一个JDBC连接.
 */
public abstract class DatabaseConnection implements Connection {

    /**
     * 打开一个新的JDBC连接, 用完由调用者关闭.
     * @return JDBC连接
     */
    public abstract java.sql.Connection createConnection() throws Exception;
}
