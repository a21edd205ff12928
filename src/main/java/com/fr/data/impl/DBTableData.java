/*
 * Runs an SQL query on a named connection and returns the whole result set copied into memory.
 * createDataModel looks up the connection, reads the column labels and every row into Object
 * arrays, and closes the JDBC connection before returning, so the model does not depend on the
 * database afterwards. The connection name and query are persisted as Connection and Query
 * elements.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表数据: datasource.xml中的一个命名数据连接和一句SQL.
 * XML: &lt;Connection name="..."/&gt;&lt;Query&gt;SQL&lt;/Query&gt;
 */
public class DBTableData implements TableData {
    private String databaseName;
    private String query;

    public DBTableData() {
    }

    public DBTableData(String databaseName, String query) {
        this.databaseName = databaseName;
        this.query = query;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * 在命名连接上执行SQL, 把所有行读进内存后关闭连接.
     */
    public DataModel createDataModel(Calculator calculator) throws TableDataException {
        Connection connection = FRContext.getDatasourceManager().getConnection(databaseName);
        // A null lookup result also fails this check, so a missing name and a non-database
        // connection give the same exception.
        if (!(connection instanceof DatabaseConnection)) {
            throw new TableDataException("No database connection named " + databaseName);
        }
        java.sql.Connection con = null;
        try {
            // Each call opens a new JDBC connection, which the finally block closes.
            con = ((DatabaseConnection) connection).createConnection();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // Column labels include SQL aliases, and JDBC columns are 1-based, hence i + 1.
                names[i] = meta.getColumnLabel(i + 1);
            }
            List rows = new ArrayList();
            // Every row is read before returning, so memory use grows with the size of the result.
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            // The result set and statement are closed explicitly only on this success path, while
            // the connection is closed on every path.
            rs.close();
            stmt.close();
            return new RowDataModel(names, rows);
        } catch (Exception e) {
            // Any failure, from opening the connection through reading rows, reaches callers as a
            // TableDataException with the cause attached.
            throw new TableDataException(e.getMessage(), e);
        } finally {
            if (con != null) {
                try {
                    // A failure to close is ignored because the rows are already in memory.
                    con.close();
                } catch (Exception e) {
                    // 已经取完数据
                }
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            // Only child elements are read, so this can share a reader with ADHOCSQLTableData's
            // Description handling.
            if ("Connection".equals(reader.getTagName())) {
                databaseName = reader.getAttrAsString("name", null);
            } else if ("Query".equals(reader.getTagName())) {
                query = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Both elements are always written, even when a value is null.
        writer.startTAG("Connection").attr("name", databaseName).end();
        writer.startTAG("Query").textNode(query).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof DBTableData && Equals.equals(databaseName, ((DBTableData) obj).databaseName)
                && Equals.equals(query, ((DBTableData) obj).query);
    }

    public int hashCode() {
        // Only the query is hashed. Equal objects always share a query, so the hash stays
        // consistent with equals.
        return query == null ? 0 : query.hashCode();
    }

    /**
     * 内存中的行.
     */
    private static class RowDataModel implements DataModel {
        /**
         * Column labels by 0-based index, matching the Object[] positions in each row.
         */
        private String[] names;
        private List rows;

        RowDataModel(String[] names, List rows) {
            this.names = names;
            this.rows = rows;
        }

        public int getColumnCount() {
            return names.length;
        }

        public String getColumnName(int columnIndex) {
            return names[columnIndex];
        }

        public int getRowCount() {
            return rows.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Out-of-range indexes fail as the list or array throws, not as TableDataException.
            return ((Object[]) rows.get(rowIndex))[columnIndex];
        }

        public void release() {
            // After release the model reports zero rows.
            rows.clear();
        }
    }
}
