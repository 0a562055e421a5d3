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

    private Reports() {
    }

    /** Empties every table. */
    static void empty() {
        List<String> tables = DB.query(DBRouteConst.SYS, "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_type = 'BASE TABLE'", rs -> {
            List<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            return names;
        });
        tables.forEach(t -> DB.execute(DBRouteConst.SYS, "TRUNCATE TABLE \"" + t + "\""));
    }

    static String run(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Shell.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
