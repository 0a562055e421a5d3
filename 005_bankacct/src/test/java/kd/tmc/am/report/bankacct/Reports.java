/*
 * Shared shell driver for the report tests. empty truncates every base table, fresh adds the
 * common orgs, fund view and banks, and run feeds shell lines to Shell.run and returns everything
 * it printed. All calls share one database, so seeded rows persist across run calls until the next
 * empty.
 */
package kd.tmc.am.report.bankacct;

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

/** The reports' tests drive the real shell: an empty database, then shell lines and their printed output. */
final class Reports {

    /** Group 100 over North 110 and South 120 (the fund view 08); ICBC Beijing 11 and CCB Shanghai 12; account usages 1 and 2. */
    private static final String[] ORGS_AND_BANKS = {"user 1 100",
            "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll, parent) VALUES (100, 'G', 'Group', '1', TRUE, 0), (110, 'G01', 'North', '1', TRUE, 100), (120, 'G02', 'South', '1', TRUE, 100)",
            "sql INSERT INTO t_org_viewschema (id, number, name, treetype) VALUES (8, '08', 'Fund view', '08')",
            "sql INSERT INTO t_org_structure (id, org, view, parent, isleaf, longnumber, level, sortcode) VALUES (1, 100, 8, 0, '0', 'G', 1, '01'), (2, 110, 8, 100, '1', 'G!G01', 2, '0101'), (3, 120, 8, 100, '1', 'G!G02', 2, '0102')",
            "sql INSERT INTO t_bd_finorgtype (id, number, name, type) VALUES (1, 'BANK', 'Bank', '0')",
            "sql INSERT INTO t_bd_bankcgsetting (id, number, name) VALUES (1, 'ICBC', 'ICBC'), (2, 'CCB', 'CCB')",
            "sql INSERT INTO t_bd_country (id, number, name) VALUES (1, 'CN', 'China')",
            "sql INSERT INTO t_bd_admindivision (id, number, name) VALUES (21, 'BJ', 'Beijing'), (22, 'SH', 'Shanghai'), (31, 'BJC', 'Beijing City'), (32, 'SHC', 'Shanghai City')",
            "sql INSERT INTO t_bd_finorginfo (id, number, name, finorgtype, bank_cate, country, province, city) VALUES (11, 'ICBC-BJ', 'ICBC Beijing', 1, 1, 1, 21, 31), (12, 'CCB-SH', 'CCB Shanghai', 1, 2, 1, 22, 32)",
            "sql INSERT INTO t_bd_acctproperty (id, number, name) VALUES (1, '01', 'Basic use'), (2, '02', 'Payroll')"};

    private Reports() {
    }

    /** Empties every table. */
    static void empty() {
        // Lists the base tables of the public schema from information_schema, so a table added to
        // the schema is emptied with no change here.
        List<String> tables = DB.query(DBRouteConst.SYS, "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_type = 'BASE TABLE'", rs -> {
            List<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            return names;
        });
        // Quoting keeps each name's case exactly as listed, where an unquoted name may be folded
        // to another case.
        tables.forEach(t -> DB.execute(DBRouteConst.SYS, "TRUNCATE TABLE \"" + t + "\""));
    }

    /** Empties every table, seeds the orgs and banks, then runs the lines. */
    static String fresh(String... lines) throws Exception {
        empty();
        // The seed's output is dropped: fresh returns only what the caller's lines print.
        run(ORGS_AND_BANKS);
        return run(lines);
    }

    static String run(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The lines are joined with newlines into one script read as a single session, so later
        // lines act on the report or form that an earlier line opened. The autoflush stream writes
        // UTF-8, so the Chinese headers decode intact in toString.
        Shell.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
