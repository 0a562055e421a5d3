/*
 * Integration tests that feed command lines to Shell.run, capture what it prints, then read the
 * database back through plain SQL. Each test first seeds rows with "sql" lines, then sends
 * "transfer" lines naming BankAccountTransfer or FinOrgTransfer with one JSON record each. It
 * asserts both the printed INSERT/UPDATE lines or errors and the stored rows. Each test seeds its
 * own id range (800s, 810s, 820s), so their rows do not collide.
 */
package kd.tmc.am.business.service.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.tmc.fbp.common.constant.DBRouteConst;
import standin.Shell;

/** The transfers as the host runs them for one record: shell "transfer class json". */
class TransferTest {

    /**
     * Command prefixes; the JSON record is appended after the trailing space.
     */
    private static final String ACCT = "transfer kd.tmc.am.business.service.integration.BankAccountTransfer ";
    private static final String FINORG = "transfer kd.tmc.am.business.service.integration.FinOrgTransfer ";

    private static String run(String... lines) throws Exception {
        // Lines are joined with newlines so the shell reads them one at a time in order. Output is
        // captured as UTF-8 so the Chinese error text compares correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Shell.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Flattens a query result: columns are joined by "|" and each row ends with ";". Two rows of
     * two columns print as a|b;c|d;, a null column prints as null, and no rows give an empty
     * string.
     */
    private static String row(String sql) {
        return DB.query(DBRouteConst.SYS, sql, rs -> {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(i == 1 ? "" : "|").append(rs.getString(i));
                }
                sb.append(';');
            }
            return sb.toString();
        });
    }

    @Test
    void bankAccountIsCreatedThenUpdatedByNumberAndRefusedWithoutOne() throws Exception {
        // The first transfer inserts the account. The second, with the same number, updates it
        // with a new name and an open date. The third has no number and is refused with an error
        // instead of being written.
        String printed = run("sql INSERT INTO t_org_org (id, number, name) VALUES (800, 'T800', 'Company')",
                "sql INSERT INTO t_bd_currency (id, number, name) VALUES (801, 'T801', 'Yuan')",
                "sql INSERT INTO t_bd_finorgtype (id, number, name, type) VALUES (802, 'T802', '银行', '0')",
                "sql INSERT INTO t_bd_finorginfo (id, number, name, finorgtype) VALUES (803, 'T803', 'Bank', 802)",
                ACCT + "{\"number\": \"T6222\", \"name\": \"Pay\", \"bank\": 803, \"currency\": 801, \"company\": 800, \"createtime\": \"2024-01-01 10:00:30.123\"}",
                ACCT + "{\"number\": \"T6222\", \"name\": \"Pay 2\", \"bank\": 803, \"currency\": 801, \"company\": 800, \"opendate\": \"2024-03-01\"}",
                ACCT + "{\"name\": \"No number\", \"currency\": 801}");
        // (?s) lets .* cross newlines, and the pattern requires the INSERT block to come before
        // the UPDATE block.
        assertTrue(printed.matches("(?s).*\nINSERT\nam_accountbank \\d+: .*\nUPDATE\nam_accountbank \\d+: .*"), printed);
        assertTrue(printed.contains("error: 银行账号不能为空"), printed);
        // The printed createtime stops at whole seconds followed by a comma, so the fractional
        // seconds of the input are not shown.
        assertTrue(printed.contains("createtime=2024-01-01 10:00:30,"), printed);
        // Expected row: the updated name, finorgtype 0 (the type code of bank 803's type 802),
        // company 800, the open date at midnight, currency 801 in the currency child table, and
        // masterid equal to id.
        assertEquals("Pay 2|0|800|2024-03-01 00:00:00|801|TRUE;",
                row("SELECT a.name, a.finorgtype, a.company, a.opendate, c.fbasedataid, a.masterid = a.id FROM t_bd_accountbanks a "
                        + "JOIN t_bd_currencybank c ON c.fid = a.id WHERE a.number = 'T6222'"));
    }

    @Test
    void bankCategoryComesFromTheUnionNumberThenTheNameThenTheTopNameOrANewCategory() throws Exception {
        // Flags shared by every bank record, spliced into each JSON below.
        String bank = "\"isBank\": true, \"isFinanceCompany\": false, \"inGroup\": false, \"enable\": \"true\"";
        // TF1's union number matches branch 813, whose id, country and city are copied, and its
        // category is 甲乙银行. TF2 matches no branch, yet it gets 丙丁银行 and country 811. TF3 sends the
        // text "null" as its union number and its topName finds the existing 村镇银行. TF4's topName
        // matches nothing, so a new 信用社 category is made.
        String printed = run("sql INSERT INTO t_bd_finorgtype (id, number, name, type) VALUES (810, 'T810', '银行', '0')",
                "sql INSERT INTO t_bd_country (id, number, name, twocountrycode) VALUES (811, 'T811', 'China', 'CN')",
                "sql INSERT INTO t_bd_admindivision (id, number, name) VALUES (812, 'T812', 'Beijing')",
                "sql INSERT INTO t_bd_bebank (id, number, name, union_number, country, province, city) VALUES (813, 'T813', 'Branch', '901100000001', 811, 812, 812)",
                "sql INSERT INTO t_bd_bankcgsetting (id, number, name, type_code) VALUES (814, 'T814', '甲乙银行', '901'), (815, 'T815', '丙丁银行', '902'), (816, 'T816', '丙丁戊己', '9021'), (817, 'T817', '村镇银行', ' ')",
                FINORG + "{\"number\": \"TF1\", \"name\": {\"zh_CN\": \"甲乙银行北京\"}, " + bank + ", \"union_number\": \"901100000001\", \"bankName\": \"甲乙\"}",
                FINORG + "{\"number\": \"TF2\", \"name\": {\"zh_CN\": \"丙丁银行\"}, " + bank + ", \"union_number\": \"902000000001\", \"bankName\": \"丙丁银行上海\", \"bankAreaType\": 1}",
                FINORG + "{\"number\": \"TF3\", \"name\": {\"zh_CN\": \"某村镇银行\"}, " + bank + ", \"union_number\": \"null\", \"topName\": \"村镇银行\"}",
                FINORG + "{\"number\": \"TF4\", \"name\": {\"zh_CN\": \"某信用社\"}, " + bank + ", \"topName\": \"信用社\"}");
        // Each of the four records prints one INSERT block, so splitting on it gives five pieces.
        assertEquals(4, printed.split("\nINSERT\n").length - 1, printed);
        assertEquals("TF1|甲乙银行|811|812|813|C|1;TF2|丙丁银行|811|0|0|C|1;TF3|村镇银行|0|0|0|C|1;TF4|信用社|0|0|0|C|1;",
                row("SELECT f.number, c.name, f.country, f.city, f.bebank, f.status, f.enable "
                        + "FROM t_bd_finorginfo f LEFT JOIN t_bd_bankcgsetting c ON c.id = f.bank_cate WHERE f.number LIKE 'TF%' ORDER BY f.number"));
        // The category created for TF4 is stored with status C and enable 1, the same values as
        // the finance orgs above.
        assertEquals("C|1;", row("SELECT status, enable FROM t_bd_bankcgsetting WHERE name = '信用社'"));
    }

    @Test
    void settlementCentreGetsItsOrgAndMissingParentsOfItsLongNumber() throws Exception {
        // TS3's long number names TS1 and TS2 as its ancestors. TS1 is seeded and TS2 is not, so
        // the transfer must create TS2 under TS1 and put TS3 under TS2.
        String printed = run("sql INSERT INTO t_org_org (id, number, name) VALUES (820, 'T820', 'Centre org')",
                "sql INSERT INTO t_bd_finorgtype (id, number, name, type) VALUES (821, 'T821', '结算中心', '1')",
                "sql INSERT INTO t_bd_finorginfo (id, number, name) VALUES (822, 'TS1', 'Top')",
                FINORG + "{\"number\": \"TS3\", \"name\": {\"zh_CN\": \"Second level\"}, \"isBank\": false, \"isFinanceCompany\": false, \"inGroup\": true, "
                        + "\"enable\": \"true\", \"enable_time\": \"2024-02-01\", \"longnumber\": \"TS1!TS2!TS3\", \"is_leaf\": true, \"org\": 820}");
        assertTrue(printed.contains("\nINSERT\n"), printed);
        // TS3 gets level 3, the number of parts in its long number, while the created TS2 is left
        // at level 0.
        assertEquals("TS2|TS1|0;TS3|TS2|3;",
                row("SELECT f.number, p.number, f.level FROM t_bd_finorginfo f "
                        + "LEFT JOIN t_bd_finorginfo p ON p.id = f.parent WHERE f.number IN ('TS2', 'TS3') ORDER BY f.number"));
        // TS3 takes finorgtype 821 (the type seeded with type "1"), the org it was sent, its
        // enable time at midnight, and is_leaf true.
        assertEquals("821|820|2024-02-01 00:00:00|TRUE;", row("SELECT finorgtype, org, enable_time, is_leaf FROM t_bd_finorginfo WHERE number = 'TS3'"));
    }
}
