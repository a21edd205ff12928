/*
 * Writes one row of values into a database table as an update-or-insert. readXML fills in the
 * connection name, the table name and an ordered list of columns. commit2dbAndFeedback evaluates
 * each column's text or formula, runs an UPDATE keyed on the key columns inside one transaction,
 * and falls back to an INSERT when no row changed. Failures are rolled back and returned as a
 * DBFeedback instead of being thrown.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 把一行数据提交到数据库的一张表: 按主键列更新, 没有更新到时插入.
 * xml: &lt;DBManipulation connection="连接名" table="表名"&gt;
 *      &lt;Column name="列名" key="true" value="文本或=公式"/&gt;...&lt;/DBManipulation&gt;
 */
public class DBManipulation implements XMLable {
    private String connectionName;
    private String tableName;
    /**
     * The list order sets both the column order in the SQL and the order of the bound parameters.
     */
    private List columnList = new ArrayList();

    /**
     * 求出每列的值, 在一个事务中更新主键列选中的行, 没有更新到时插入.
     * @param calculator 求公式的算子
     * @return 成功时为null, 否则为带着数据库消息的反馈(事务已回滚)
     */
    public DBFeedback commit2dbAndFeedback(Calculator calculator) {
        Connection conn = null;
        try {
            List values = new ArrayList();
            List keyValues = new ArrayList();
            StringBuffer set = new StringBuffer();
            StringBuffer where = new StringBuffer();
            StringBuffer names = new StringBuffer();
            StringBuffer marks = new StringBuffer();
            for (int i = 0; i < columnList.size(); i++) {
                Column column = (Column) columnList.get(i);
                // Each formula is evaluated once per commit, and that one value is bound in SET,
                // WHERE and INSERT alike.
                Object value = column.value instanceof Formula
                        ? calculator.eval(((Formula) column.value).getContent()) : column.value;
                values.add(value);
                String sep = i == 0 ? "" : ", ";
                set.append(sep).append(column.name).append(" = ?");
                names.append(sep).append(column.name);
                marks.append(sep).append("?");
                // Example: columns id (key) and name give UPDATE t SET id = ?, name = ? WHERE id =
                // ? with params [id, name, id]. Key values come after all values because WHERE
                // follows SET.
                if (column.key) {
                    where.append(keyValues.isEmpty() ? " WHERE " : " AND ").append(column.name).append(" = ?");
                    keyValues.add(value);
                }
            }
            // A connection that is not a DatabaseConnection throws ClassCastException here, and
            // the catch below turns it into feedback.
            DatabaseConnection database = (DatabaseConnection) FRContext.getDatasourceManager().getConnection(connectionName);
            if (database == null) {
                return new DBFeedback("No connection named " + connectionName);
            }
            conn = database.createConnection();
            // With auto-commit off, the update and the insert form one transaction that is
            // committed or rolled back as a whole.
            conn.setAutoCommit(false);
            int updated = 0;
            // With no key column there is no WHERE clause, so the UPDATE is skipped, since it
            // would hit every row, and the row is always inserted.
            if (!keyValues.isEmpty()) {
                List params = new ArrayList(values);
                params.addAll(keyValues);
                updated = execute(conn, "UPDATE " + tableName + " SET " + set + where, params);
            }
            // Zero updated rows means no row matched the key values, or there were no keys, so the
            // row is inserted instead.
            if (updated == 0) {
                execute(conn, "INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")", values);
            }
            conn.commit();
            return null;
        } catch (Exception e) {
            // Any failure is logged and reported, including one during formula evaluation before a
            // connection exists. Rollback happens only once a connection was opened.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            try {
                if (conn != null) {
                    conn.rollback();
                }
            } catch (Exception re) {
                FRContext.getLogger().log(Level.WARNING, re.getMessage(), re);
            }
            return new DBFeedback(e.getMessage());
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Binds params to the 1-based JDBC placeholders in list order and returns the update count.
     * The statement is closed even when execution fails.
     */
    private static int execute(Connection conn, String sql, List params) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            connectionName = reader.getAttrAsString("connection", null);
            tableName = reader.getAttrAsString("table", null);
            // The attribute event starts a new element, so earlier columns are dropped before the
            // Column children are appended.
            columnList.clear();
        } else if ("Column".equals(reader.getTagName())) {
            Column column = new Column();
            column.name = reader.getAttrAsString("name", null);
            column.key = reader.getAttrAsBoolean("key", false);
            String value = reader.getAttrAsString("value", null);
            // Text that Formula.isFormula accepts becomes a Formula evaluated at commit time. Any
            // other text is bound as a literal string.
            column.value = Formula.isFormula(value) ? (Object) new Formula(value) : value;
            columnList.add(column);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DBManipulation").attr("connection", connectionName).attr("table", tableName);
        for (int i = 0; i < columnList.size(); i++) {
            Column column = (Column) columnList.get(i);
            writer.startTAG("Column").attr("name", column.name).attr("key", column.key)
                    .attr("value", column.value == null ? null : column.value.toString()).end();
        }
        writer.end();
    }

    /**
     * 一列: 列名, 是否主键, 值(文本或公式).
     */
    private static class Column {
        private String name;
        private boolean key;
        private Object value;
    }
}
