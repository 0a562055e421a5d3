// Stand-in for the host platform's database: one H2 in-memory database, made at start with a table
// per entity, entry and multi-basedata field of the metadata, then the schema SQL beside it.
package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.ResultSetHandler;

public final class Database {

    private static Connection connection;

    private Database() {
    }

    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                Connection c = DriverManager.getConnection(
                        "jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY,USER");
                create(c);
                connection = c;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    public static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static void create(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            st.execute("CREATE SEQUENCE standin_id START WITH 1000000");
            for (Meta.Entity entity : Meta.all().values()) {
                table(st, entity.table, "\"id\" BIGINT PRIMARY KEY", entity.fields);
            }
            for (String script : Meta.scripts()) {
                for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                    if (!sql.isBlank()) {
                        st.execute(sql);
                    }
                }
            }
        }
    }

    private static void table(Statement st, String table, String key, Map<String, Meta.Field> fields) throws SQLException {
        st.execute("CREATE TABLE IF NOT EXISTS " + quote(table) + " (" + key + ")");
        for (Meta.Field f : fields.values()) {
            if (f.isEntry()) {
                table(st, f.table, "\"id\" BIGINT PRIMARY KEY, \"fid\" BIGINT, \"seq\" INT DEFAULT 0", f.fields);
            } else if (f.isMulBasedata()) {
                st.execute("CREATE TABLE IF NOT EXISTS " + quote(f.table)
                        + " (\"pkid\" BIGINT PRIMARY KEY, \"fid\" BIGINT, \"fbasedataid\" BIGINT DEFAULT 0)");
            } else {
                String column = columnType(f.type);
                if (f.defaultValue != null) {
                    column = column.replaceAll(" DEFAULT .*", "") + " DEFAULT '" + f.defaultValue.replace("'", "''") + "'";
                }
                st.execute("ALTER TABLE " + quote(table) + " ADD COLUMN IF NOT EXISTS " + quote(f.name) + " " + column);
            }
        }
    }

    private static String columnType(String type) {
        switch (type) {
            case "date":
            case "datetime":
                return "TIMESTAMP";
            case "boolean":
                return "BOOLEAN DEFAULT FALSE";
            case "amount":
            case "decimal":
                return "DECIMAL(23,10) DEFAULT 0";
            case "integer":
                return "INT DEFAULT 0";
            case "long":
            case "basedata":
            case "itemclass":
                return "BIGINT DEFAULT 0";
            case "text":
            case "combo":
            case "mulcombo":
            case "multilang":
                return "VARCHAR DEFAULT ''";
            default:
                throw new IllegalArgumentException("unknown field type " + type);
        }
    }

    public static synchronized long nextId() {
        return query("SELECT NEXT VALUE FOR standin_id", null, rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }

    public static synchronized <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static synchronized int execute(String sql, Object[] params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Every row as a map from the lower-case column label to its value. */
    public static List<Map<String, Object>> rows(String sql, Object... params) {
        return query(sql, params, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toLowerCase(), value(rs.getObject(i)));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /** A JDBC value as the host hands it on: dates as java.util.Date, small integers as Integer. */
    public static Object value(Object v) {
        if (v instanceof Timestamp || v instanceof java.sql.Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof Short || v instanceof Byte) {
            return ((Number) v).intValue();
        }
        return v;
    }

    public static Object param(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Character || v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof Date && !(v instanceof Timestamp)) {
            return new Timestamp(((Date) v).getTime());
        }
        if (v instanceof Float || v instanceof Double) {
            return new BigDecimal(v.toString());
        }
        return v;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, param(params[i]));
        }
    }
}
