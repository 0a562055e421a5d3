/*
 * Checks the dormant account report and its setting form through the shell. The form keeps one row
 * in t_am_dormantset, whose fdatarange holds a custom range as the name followed by two
 * epoch-millisecond dates. The report lists accounts with fewer trades in that range than the
 * stored count. Both report tests delete the setting row themselves before use, so neither depends
 * on the other's writes.
 */
package kd.tmc.am.report.bankacct;

import static kd.tmc.am.report.bankacct.Reports.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The dormant account report (am_dormantrpt) and its setting form (am_dormantsetting), run as a user does through the shell. */
class DormantReportTest {

    /** North 110 under Group 100; accounts A1 (3 trades from January to March 2026), A2 (2 then, one more in December 2025),
     *  A3 (frozen, none), A4 (closed) and A5 (opened in February 2026). */
    @BeforeAll
    static void seed() throws Exception {
        Reports.empty();
        run("user 1 100",
                "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll, parent) VALUES (100, 'G', 'Group', '1', TRUE, 0), (110, 'G01', 'North', '1', TRUE, 100)",
                "sql INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, name, company, openorg, finorgtype, acctstatus, opendate, currencyname) VALUES "
                        + "(1001, 'A1', 'A1', 'Busy', 110, 110, '0', 'normal', '2025-01-01', 'Yuan'), (1002, 'A2', 'A2', 'Quiet', 110, 110, '0', 'normal', '2025-01-01', 'Yuan'), "
                        + "(1003, 'A3', 'A3', 'Silent', 100, 110, '0', 'freeze', '2025-06-01', 'Yuan'), (1004, 'A4', 'A4', 'Closed', 110, 110, '0', 'closed', '2025-01-01', 'Yuan'), "
                        + "(1005, 'A5', 'A5', 'New', 110, 110, '0', 'normal', '2026-02-01', 'Yuan')",
                "sql INSERT INTO t_cas_bankjournal (id, accountbank, bizdate, debitamount, creditamount) VALUES (1, 1001, '2026-01-05', 10, 0), (2, 1001, '2026-02-05', 0, 20), "
                        + "(3, 1001, '2026-03-05', 30, 0), (4, 1002, '2026-01-10', 5, 0), (5, 1002, '2025-12-10', 7, 0), (6, 1002, '2026-02-10', 0, 6)");
    }

    /**
     * Start of the given day in the JVM's default zone, as epoch milliseconds, matching the
     * numbers the form writes after custom& in fdatarange.
     */
    private static long millis(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void theSettingFormStoresADefaultRowThenTheSavedTradesAndCustomRange() throws Exception {
        // Deleting the row first makes the form open with no stored setting. The first SELECT then
        // shows the default row the form writes, and the second form opening reads the saved
        // values back.
        String out = run("sql DELETE FROM t_am_dormantset", "form am_dormantsetting", "sql SELECT * FROM t_am_dormantset",
                "set tradecount 3", "set datarange custom", "set startdate 2026-01-01", "set enddate 2026-03-31", "click btnok",
                "sql SELECT * FROM t_am_dormantset", "form am_dormantsetting", "show tradecount datarange startdate enddate");
        assertTrue(out.contains("> sql SELECT * FROM t_am_dormantset\nfid | ftradecount | fdatarange\n1 | 5 | sixmonth\n"), out);
        assertTrue(out.contains("operation btnok: success [0]\nclosed am_dormantsetting\n"
                + "> sql SELECT * FROM t_am_dormantset\nfid | ftradecount | fdatarange\n1 | 3 | custom&" + millis("2026-01-01") + "&" + millis("2026-03-31") + "\n"), out);
        assertTrue(out.contains("  tradecount: 3\n  datarange: custom\n  startdate: 2026-01-01\n  enddate: 2026-03-31\n"), out);
    }

    @Test
    void openAccountsWithFewerTradesThanTheSettingAreListedAndOpenTheAccountOrItsJournal() throws Exception {
        // The stored setting asks for 3 trades from 2026-01-01 to 2026-03-31. The extra rows give
        // A3 a bank, a default currency and a manager so that those columns print.
        String out = run("sql DELETE FROM t_am_dormantset",
                "sql INSERT INTO t_am_dormantset (fid, ftradecount, fdatarange) VALUES (1, 3, 'custom&" + millis("2026-01-01") + "&" + millis("2026-03-31") + "')",
                "sql INSERT INTO t_bd_finorginfo (id, number, name) VALUES (11, 'B11', 'City bank')", "sql INSERT INTO t_bd_currency (id, number, name) VALUES (1, 'CNY', '')",
                "sql INSERT INTO t_sec_user (id, number, name) VALUES (1, 'U1', 'Ann')", "sql UPDATE t_bd_accountbanks SET bank = 11, defaultcurrency = 1, manager = 1 WHERE id = 1003",
                "report am_dormantrpt filter_company=100,110", "link bankaccountnumber_list 1", "close", "link tradecount_list 1", "show");
        // Worked case: A1 has exactly 3 trades in range, not fewer, so it is absent. A2 has 2 in
        // range, 5 plus 6 giving 11, with its December 2025 trade outside. A3 has none and shows
        // empty counts. Closed A4, and A5, opened inside the range, are not listed.
        assertTrue(out.contains("report am_dormantrpt: 2 row(s)\n"
                + "  columns: 申请公司 | 开户公司 | 开户行 | 银行账号 | 账户名称 | 账户简称 | 币别 | 默认币别 | 开户日期 | 账户状态 | 账户性质 | 账户类型 | 账户用途 | 账户管理人 | 交易笔数 | 交易金额\n"
                + "  [0] Group | North | City bank | A3 | Silent |  | Yuan | CNY | 2025-06-01 | freeze |  |  |  | Ann |  | \n"
                + "  [1] North | North |  | A2 | Quiet |  | Yuan |  | 2025-01-01 | normal |  |  |  |  | 2 | 11\n"), out);
        assertTrue(out.contains("open bd_accountbanks VIEW 1002, MainNewTabPage\n"), out);
        // Linking the trade count of row 1 (A2) opens the journal list, filtered by the account
        // number and the date range.
        assertTrue(out.contains("open bos_list of cas_bankjournal where ((accountbank.bankaccountnumber = A2) AND (bizdate >= "), out);
        // Only journals 4 and 6 fall in range; journal 5 is dated December 2025.
        assertTrue(out.contains("  [0] 4, billno: \n  [1] 6, billno: \n"), out);
    }

    @Test
    void theSettingButtonOpensTheSettingFormAndASearchWithoutCompanyIsRefused() throws Exception {
        // The setting and qing buttons still act after the refused search, and close returns from
        // the modal setting form.
        String out = run("report am_dormantrpt filter_company=null", "click setting", "close", "click qing");
        assertTrue(out.contains("error: 申请组织必录。\n"), out);
        assertTrue(out.contains("open am_dormantsetting ADDNEW, Modal\n"), out);
        assertTrue(out.contains("> click qing\nopen am_qing_dormantrpt ADDNEW, MainNewTabPage\n"), out);
    }
}
