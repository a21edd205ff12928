/*
 * Maps beans to rows through reflection on their getters and setters, driven by the field list of
 * each class's OBJECT_MAPPER. Each public operation opens a new connection with openConnection and
 * closes it in finally. Reads go through query, which builds one bean per row. Writes go through
 * execute with typed parameters, and ValueFieldMapper entries convert values in both directions.
 */
package com.fr.schedule.dao;

import com.fr.data.impl.DatabaseConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 把实体存到一个数据库中. 每个实体类由它的public static OBJECT_MAPPER对应到一张表,
 * 表在第一次用到时若不存在就建立; 属性"id"是主键. 所有的值都作为语句参数传入.
 * 数据库出错时抛出RuntimeException.
 */
public class JdbcDaoManager {
    private static final String ID = "id";

    private DatabaseConnection databaseConnection;
    /**
     * Names of tables already confirmed or created by this manager. It is guarded by its own lock,
     * because queries run unsynchronized.
     */
    private Set checkedTables = new HashSet();

    public JdbcDaoManager(DatabaseConnection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public DatabaseConnection getDatabaseConnection() {
        return databaseConnection;
    }

    /**
     * 某一属性等于value的所有实体, 按id排序.
     */
    public List listByFieldValue(Class clazz, String fieldName, Object value) {
        ObjectMapper om = getObjectMapper(clazz);
        // fieldName is the bean property name, not the column name.
        FieldMapper fm = om.getFieldMapper(fieldName);
        if (fm == null) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName());
        }
        // Only the value is bound as a parameter; the column name comes from the mapper. toValue
        // runs first, so the value matches its stored form.
        return query(clazz, om, " WHERE " + fm.getColumnName() + " = ?", toValue(fm, value), fm.getSqlType());
    }

    /**
     * 表中的所有实体, 按id排序.
     */
    public List list(Class clazz) {
        return query(clazz, getObjectMapper(clazz), "", null, Types.NULL);
    }

    /**
     * id对应的实体, 没有时为null.
     */
    public Object load(Class clazz, long id) {
        ObjectMapper om = getObjectMapper(clazz);
        // Only the first row is used. When the table was created here, id is its primary key, so
        // there is at most one row.
        List list = query(clazz, om, " WHERE " + om.getFieldMapper(ID).getColumnName() + " = ?",
                new Long(id), Types.BIGINT);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 保存实体. 没有id(id不大于0)的实体得到一个新的id后插入; 有id的实体更新那一行, 没有那一行时插入.
     */
    public synchronized void saveOrUpdate(Object bean) {
        Class clazz = bean.getClass();
        ObjectMapper om = getObjectMapper(clazz);
        FieldMapper[] fms = om.getFieldMappers();
        FieldMapper idMapper = om.getFieldMapper(ID);
        Connection conn = openConnection(om);
        try {
            // The id property must be a Number or null; any other type throws ClassCastException.
            Number id = (Number) getProperty(bean, ID);
            int updated = 0;
            // Example: with id 7 this runs UPDATE ... WHERE id = ?. If no row 7 exists, the count
            // is 0 and the bean is inserted below with id 7.
            if (id != null && id.longValue() > 0) {
                StringBuffer sql = new StringBuffer("UPDATE ").append(om.getTableName()).append(" SET ");
                List values = new ArrayList();
                List types = new ArrayList();
                for (int i = 0; i < fms.length; i++) {
                    // id is left out of SET and bound last, so it fills the WHERE placeholder.
                    if (fms[i] == idMapper) {
                        continue;
                    }
                    // An empty values list marks the first assignment, so commas go only between
                    // assignments.
                    sql.append(values.isEmpty() ? "" : ", ").append(fms[i].getColumnName()).append(" = ?");
                    values.add(toValue(fms[i], getProperty(bean, fms[i].getFieldName())));
                    types.add(new Integer(fms[i].getSqlType()));
                }
                sql.append(" WHERE ").append(idMapper.getColumnName()).append(" = ?");
                values.add(id);
                types.add(new Integer(idMapper.getSqlType()));
                updated = execute(conn, sql.toString(), values, types);
            } else {
                Statement st = conn.createStatement();
                // A new id is the current maximum plus one. On an empty table MAX gives SQL NULL,
                // getLong reads it as 0, and the first id is 1.
                ResultSet rs = st.executeQuery("SELECT MAX(" + idMapper.getColumnName() + ") FROM " + om.getTableName());
                rs.next();
                id = new Long(rs.getLong(1) + 1);
                st.close();
                // Written to the bean before the insert, so the INSERT below reads it through
                // getProperty and the caller sees the new id.
                setProperty(bean, ID, id);
            }
            // Reached with 0 both for new beans and for ids that matched no row.
            if (updated == 0) {
                StringBuffer sql = new StringBuffer("INSERT INTO ").append(om.getTableName()).append(" (");
                StringBuffer marks = new StringBuffer();
                List values = new ArrayList();
                List types = new ArrayList();
                for (int i = 0; i < fms.length; i++) {
                    // Unlike the update, every column is inserted, including id, in mapper order
                    // and with one ? per column.
                    sql.append(i == 0 ? "" : ", ").append(fms[i].getColumnName());
                    marks.append(i == 0 ? "?" : ", ?");
                    values.add(toValue(fms[i], getProperty(bean, fms[i].getFieldName())));
                    types.add(new Integer(fms[i].getSqlType()));
                }
                sql.append(") VALUES (").append(marks).append(")");
                execute(conn, sql.toString(), values, types);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(conn);
        }
    }

    public void deleteById(Class clazz, long id) {
        ObjectMapper om = getObjectMapper(clazz);
        FieldMapper idMapper = om.getFieldMapper(ID);
        Connection conn = openConnection(om);
        try {
            List values = new ArrayList();
            values.add(new Long(id));
            List types = new ArrayList();
            types.add(new Integer(idMapper.getSqlType()));
            // Deleting an id that is not present changes no row and raises no error.
            execute(conn, "DELETE FROM " + om.getTableName() + " WHERE " + idMapper.getColumnName() + " = ?",
                    values, types);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(conn);
        }
    }

    public void delete(Object bean) {
        // The bean's id must be set; a null id throws NullPointerException when it is converted to
        // long.
        deleteById(bean.getClass(), ((Number) getProperty(bean, ID)).longValue());
    }

    private List query(Class clazz, ObjectMapper om, String where, Object value, int sqlType) {
        FieldMapper[] fms = om.getFieldMappers();
        Connection conn = openConnection(om);
        try {
            // Rows are always ordered by the id column, so list results come back in a stable
            // order.
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + om.getTableName() + where
                    + " ORDER BY " + om.getFieldMapper(ID).getColumnName());
            // A null value binds nothing, so the where text must then contain no placeholder.
            if (value != null) {
                ps.setObject(1, value, sqlType);
            }
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                // Each bean class needs a public no-argument constructor; otherwise the failure is
                // wrapped in RuntimeException.
                Object bean = clazz.newInstance();
                for (int i = 0; i < fms.length; i++) {
                    // Columns are read by name, so their order in the table does not matter.
                    Object v = rs.getObject(fms[i].getColumnName());
                    if (fms[i] instanceof ValueFieldMapper) {
                        // Database values are turned back into field values before the setter is
                        // called, which is the reverse of toValue.
                        v = ((ValueFieldMapper) fms[i]).value2Field(v);
                    }
                    // setProperty converts numbers to int or long as the setter requires, because
                    // getObject may return another Number type, such as BigDecimal.
                    setProperty(bean, fms[i].getFieldName(), v);
                }
                list.add(bean);
            }
            rs.close();
            ps.close();
            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            close(conn);
        }
    }

    /**
     * Binds values by position with their SQL types and returns the update count, which
     * saveOrUpdate uses to tell whether an UPDATE found its row.
     */
    private static int execute(Connection conn, String sql, List values, List types) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                int type = ((Integer) types.get(i)).intValue();
                if (values.get(i) == null) {
                    // A null is bound with setNull and the column's SQL type rather than through
                    // setObject.
                    ps.setNull(i + 1, type);
                } else {
                    ps.setObject(i + 1, values.get(i), type);
                }
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static Object toValue(FieldMapper fm, Object field) {
        // A plain FieldMapper passes the value through unchanged; only ValueFieldMapper converts.
        return fm instanceof ValueFieldMapper ? ((ValueFieldMapper) fm).field2Value(field) : field;
    }

    /**
     * 打开一个连接, 实体的表不存在时先建立它.
     */
    private Connection openConnection(ObjectMapper om) {
        Connection conn;
        try {
            // Any failure to connect, checked or not, is wrapped with a fixed message and the
            // original cause.
            conn = databaseConnection.createConnection();
        } catch (Exception e) {
            throw new RuntimeException("Cannot connect to the platform database", e);
        }
        // A table name is added only after its check succeeds, and it is never removed. The check
        // therefore runs once per table for this manager, and a table dropped later is not
        // recreated.
        synchronized (checkedTables) {
            if (!checkedTables.contains(om.getTableName())) {
                try {
                    if (!tableExists(conn, om.getTableName())) {
                        createTable(conn, om);
                    }
                } catch (SQLException e) {
                    // The connection is closed before rethrowing, because the caller never
                    // receives it.
                    close(conn);
                    throw new RuntimeException(e);
                }
                checkedTables.add(om.getTableName());
            }
        }
        return conn;
    }

    private static boolean tableExists(Connection conn, String table) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        // Three spellings are tried because databases may store unquoted names in upper or lower
        // case; the first match ends the search.
        String[] names = {table, table.toUpperCase(), table.toLowerCase()};
        for (int i = 0; i < names.length; i++) {
            ResultSet rs = md.getTables(null, null, names[i], new String[]{"TABLE"});
            boolean found = rs.next();
            rs.close();
            if (found) {
                return true;
            }
        }
        return false;
    }

    private static void createTable(Connection conn, ObjectMapper om) throws SQLException {
        FieldMapper[] fms = om.getFieldMappers();
        StringBuffer sql = new StringBuffer("CREATE TABLE ").append(om.getTableName()).append(" (");
        for (int i = 0; i < fms.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(fms[i].getColumnName()).append(' ');
            // INTEGER and BIGINT map directly; every other SQL type becomes VARCHAR(4000).
            switch (fms[i].getSqlType()) {
                case Types.INTEGER:
                    sql.append("INTEGER");
                    break;
                case Types.BIGINT:
                    sql.append("BIGINT");
                    break;
                default:
                    sql.append("VARCHAR(4000)");
            }
            // The key is chosen by the property name id, not by the column name.
            if (ID.equals(fms[i].getFieldName())) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(")");
        Statement st = conn.createStatement();
        st.execute(sql.toString());
        st.close();
    }

    private static ObjectMapper getObjectMapper(Class clazz) {
        try {
            // Read as a static field, so the instance argument is null. Any failure, including a
            // missing or non-public field or a wrong type, becomes IllegalArgumentException.
            return (ObjectMapper) clazz.getField("OBJECT_MAPPER").get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName() + " has no public static OBJECT_MAPPER");
        }
    }

    /**
     * 读属性: getXxx(), isXxx() 或与属性同名的方法(如isView()).
     */
    private static Object getProperty(Object bean, String name) {
        // Example: the name enabled tries getEnabled, then isEnabled, then enabled. The first
        // public no-argument method that exists wins.
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        String[] names = {"get" + cap, "is" + cap, name};
        for (int i = 0; i < names.length; i++) {
            try {
                // Only NoSuchMethodException moves on to the next name; an exception thrown by the
                // getter itself is wrapped and ends the search.
                return bean.getClass().getMethod(names[i], new Class[0]).invoke(bean, new Object[0]);
            } catch (NoSuchMethodException e) {
                // 试下一个名字
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("No getter for " + name + " in " + bean.getClass().getName());
    }

    /**
     * 写属性: setXxx(v), 属性名形如isXxx时也找setXxx(v). 数字按参数类型转换.
     */
    private static void setProperty(Object bean, String name, Object value) {
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // For a name such as isView, the method setView is accepted as well as setIsView. For
        // other names this stays null, so only set plus the capitalised name matches.
        String other = name.startsWith("is") && name.length() > 2 ? "set" + name.substring(2) : null;
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            // Only one-argument methods with a matching name count. The first one in getMethods
            // order is used, and that order is not specified when overloads exist.
            if (m.getParameterTypes().length != 1
                    || !(m.getName().equals("set" + cap) || m.getName().equals(other))) {
                continue;
            }
            Class type = m.getParameterTypes()[0];
            Object arg = value;
            if (value instanceof Number) {
                Number n = (Number) value;
                // Example: a BigDecimal 5 from the database becomes Long 5 for a long parameter.
                // For other parameter types the Number is passed unchanged.
                if (type == long.class || type == Long.class) {
                    arg = new Long(n.longValue());
                } else if (type == int.class || type == Integer.class) {
                    arg = new Integer(n.intValue());
                }
            }
            // A null for a primitive parameter is skipped, leaving that field at its current
            // value.
            if (arg == null && type.isPrimitive()) {
                return;
            }
            try {
                m.invoke(bean, new Object[]{arg});
                return;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when no method matched by both name and argument count.
        throw new IllegalArgumentException("No setter for " + name + " in " + bean.getClass().getName());
    }

    private static void close(Connection conn) {
        try {
            // Close errors are ignored, so they cannot replace a returned result or an earlier
            // exception.
            conn.close();
        } catch (SQLException e) {
            // 已关闭
        }
    }
}
