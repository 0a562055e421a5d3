/*
 * Helpers shared by the screen tests. empty truncates every base table of the public schema. run
 * joins the given lines with newlines, feeds them to Shell.run and returns everything printed,
 * decoded as UTF-8. query returns the first column of the first row of a query, or null when no
 * row comes back. fresh runs empty and then run, for use as a seed.
 */
package kd.tmc.am.formplugin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.tmc.fbp.common.constant.DBRouteConst;
import standin.Shell;

/** The screens' tests drive the real shell: an empty database, then shell lines and their printed output. */
public final class Screens {

    private Screens() {
    }

    /** Empties every table. */
    public static void empty() {
        // Lists only the base tables of the public schema on the SYS route, since views cannot be
        // truncated.
        List<String> tables = DB.query(DBRouteConst.SYS, "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_type = 'BASE TABLE'", rs -> {
            List<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            return names;
        });
        // The table name is quoted, so a reserved word or mixed-case name is still taken as
        // written.
        tables.forEach(t -> DB.execute(DBRouteConst.SYS, "TRUNCATE TABLE \"" + t + "\""));
    }

    /** Empties every table, then runs the lines. */
    public static String fresh(String... lines) throws Exception {
        empty();
        return run(lines);
    }

    public static String run(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing through a UTF-8 PrintStream and decoding with the same charset keeps the Chinese
        // messages intact in the returned text.
        Shell.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    public static String query(String sql) {
        return DB.query(DBRouteConst.SYS, sql, rs -> rs.next() ? rs.getString(1) : null);
    }
}
