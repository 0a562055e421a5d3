/*
 * Checks the restricted funds report through the shell. The report reads restriction and lift
 * bills as of a chosen date and converts the amounts into a report currency. One seed serves both
 * tests. The second test inverts the exchange rate and restores it at the end, so the seed's
 * direct rate holds whichever test runs first.
 */
package kd.tmc.am.report.bankacct;

import static kd.tmc.am.report.bankacct.Reports.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The restricted funds report (am_restrictedfundsrpt) run as a user does, through the shell's report commands. */
class RestrictedFundsReportTest {

    /**
     * Every search names the companies, both currencies, the yuan as report currency and rate
     * table 1. Tests append the date and may repeat a key after it, as with
     * filter_reportcurrency=null below.
     */
    private static final String SEARCH = "report am_restrictedfundsrpt filter_company=100,110,120 filter_currency=1,2 filter_reportcurrency=1 filter_exratetable=1";

    /** Group 100 over North 110 and South 120; North's account 1001 restricted in dollars (RF1 800 left after the lift RF4 of
     *  2026-06-01, RF2 500), the group's 1002 in yuan (RF3 2000); South's RF5 restricts only from 2026-06-01 and RF6 is not audited.
     *  A dollar is 7 yuan. The report only reads: one seed for all. */
    @BeforeAll
    static void seed() throws Exception {
        Reports.empty();
        run("user 1 100",
                "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll, parent) VALUES (100, 'G', 'Group', '1', TRUE, 0), (110, 'G01', 'North', '1', TRUE, 100), (120, 'G02', 'South', '1', TRUE, 100)",
                "sql INSERT INTO t_org_viewschema (id, number, name, treetype) VALUES (8, '08', 'Fund view', '08')",
                "sql INSERT INTO t_org_structure (id, org, view, parent, isleaf, longnumber, level, sortcode) VALUES (1, 100, 8, 0, '0', 'G', 1, '01'), (2, 110, 8, 100, '1', 'G!G01', 2, '0101'), (3, 120, 8, 100, '1', 'G!G02', 2, '0102')",
                "sql INSERT INTO t_bd_currency (id, number, name) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar')",
                "sql INSERT INTO t_bd_exratetable (id, number, name) VALUES (1, 'ER', 'Rates')",
                "sql INSERT INTO t_bd_exrate (id, exratetable, sourcecurrency, targetcurrency, rate, effectdate) VALUES (1, 1, 2, 1, 7, '2026-01-01')",
                "sql INSERT INTO t_bd_finorginfo (id, number, name) VALUES (11, 'B11', 'City bank')",
                "sql INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, acctname, company, bank, acctstatus, acctstyle, accttype) VALUES "
                        + "(1001, 'A1', 'A1', 'NB', 110, 11, 'normal', 'basic', 'in_out'), (1002, 'A2', 'A2', 'GB', 100, 0, 'normal', 'basic', 'in_out'), (1003, 'A3', 'A3', 'SO', 120, 0, 'normal', 'normal', 'in')",
                "sql INSERT INTO t_am_restrictedfundsmanager (id, billno, billstatus, businesstype, srcbillno, org, bankacct, currency, unrestrictedamt, thistimeunblockamt, restricteddate, liftdate) VALUES "
                        + "(1, 'RF1', 'C', '1', '', 110, 1001, 2, 800, 0, '2026-03-01', NULL), (2, 'RF2', 'C', '1', '', 110, 1001, 2, 500, 0, '2026-04-01', NULL), "
                        + "(3, 'RF3', 'C', '1', '', 100, 1002, 1, 2000, 0, '2026-02-01', NULL), (4, 'RF4', 'C', '2', 'RF1', 110, 1001, 2, 0, 200, NULL, '2026-06-01'), "
                        + "(5, 'RF5', 'C', '1', '', 120, 1003, 1, 300, 0, '2026-06-01', NULL), (6, 'RF6', 'A', '1', '', 120, 1003, 1, 50, 0, '2026-03-01', NULL)");
    }

    @Test
    void restrictedAmountsAreSummedPerOrgAndAccountInTheReportCurrency() throws Exception {
        String out = run(SEARCH + " filter_date=2026-05-01", "f7 filter_mulbankacct");
        // On 2026-05-01 the 200 lift of RF4 is still ahead, so RF1 counts 800 plus 200. With RF2
        // added, North's A1 holds 1500 dollars, which is 10500 yuan at 7. The group's A2 adds
        // 2000, for 12500. South has no row, because RF5 starts on 2026-06-01 and RF6 is not
        // audited.
        assertTrue(out.contains("report am_restrictedfundsrpt: 5 row(s)\n"
                + "  columns: 组织 | 账户简称 | 银行账户 | 开户行 | 账户用途 | 账户性质 | 账户类型 | 币别 | 受限金额 | 报告币别 | 受限金额（报告币） | 受限日期\n"
                + "  [0] Group |  |  |  |  |  |  |  |  | Yuan | 12500 | 2026-05-01\n"
                + "  [1]   Group |  |  |  |  |  |  |  |  | Yuan | 2000 | 2026-05-01\n"
                + "  [2]     Group | GB | A2 |  |  | basic | in_out | Yuan | 2000 | Yuan | 2000 | 2026-05-01\n"
                + "  [3]   North |  |  |  |  |  |  |  |  | Yuan | 10500 | 2026-05-01\n"
                + "  [4]     North | NB | A1 | City bank |  | basic | in_out | Dollar | 1500 | Yuan | 10500 | 2026-05-01\n"), out);
        // the account lookup offers the accounts of the chosen companies
        assertTrue(out.contains("f7 filter_mulbankacct: bd_accountbanks where id in [1001, 1002, 1003]\n"), out);
        // by org view, before a view is chosen, it offers none
        out = run("set filter_querytype orgview", "f7 filter_mulbankacct");
        // Querying by org view with no view picked gives a lookup that matches no account.
        assertTrue(out.endsWith("f7 filter_mulbankacct: bd_accountbanks where id = null\n"), out);
    }

    @Test
    void anIndirectQuoteDividesTheUnitScalesAndAMissingRequiredFilterStopsTheSearch() throws Exception {
        // Swapping the rate's currencies makes the quote run from yuan to dollars, and the last
        // line swaps them back. On 2026-07-01 the lift has passed, leaving RF1 at 800, so A1 holds
        // 800 plus 500.
        String out = run("sql UPDATE t_bd_exrate SET sourcecurrency = 1, targetcurrency = 2",
                SEARCH + " filter_date=2026-07-01 filter_company=110 filter_statisticalunits=1000",
                SEARCH + " filter_reportcurrency=null filter_date=2026-07-01",
                "sql UPDATE t_bd_exrate SET sourcecurrency = 2, targetcurrency = 1");
        // 1300 dollars in thousands at 1/7 (the rate goes into the expression as a float)
        assertTrue(out.contains("  [2]     North | NB | A1 | City bank |  | basic | in_out | Dollar | 1.3 | Yuan | 0.185714295 | 2026-07-01\n"), out);
        // With the report currency cleared, the search stops at a tip instead of printing rows.
        assertTrue(out.contains("tip: 请填写必录。\nsearch of am_restrictedfundsrpt stopped\n"), out);
    }
}
