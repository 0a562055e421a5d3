// Stand-in for the host platform's raw SQL access, run on the stand-in's H2 database.
package kd.bos.db;

import standin.Database;

public class DB {

    /**
     * Ignores the route and runs the SQL on the one H2 database, while the platform's DB uses the
     * database the route names.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Database.query(sql, params, handler);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return Database.query(sql, null, handler);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Database.execute(sql, params);
        return true;
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Database.nextId();
        }
        return ids;
    }
}
