/*
 * Runs the bank-account reports through the shell's report commands and compares the printed text.
 * Reports.fresh seeds the shared tables once, and Reports.run feeds a list of commands and returns
 * everything printed. The commands include report with filters, link and click on a row or
 * control, close, set of a filter field, and raw sql. Tests assert on exact row text, so column
 * order, tree indentation and row indices are part of what is checked. Because the seed is shared,
 * a test that alters rows with sql restores them in the same run.
 */
package kd.tmc.am.report.bankacct;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The account detail, change records, change summary and usage reports run as a user does, through the shell's report commands. */
class AcctChangeUsageReportsTest {

    /**
     * Starts with a space so it can be appended to a report command. It sets a custom range
     * covering February and March of the seed year.
     */
    private static final String RANGE = " filter_dateranges=custom filter_dateranges_startdate=2026-02-01 filter_dateranges_enddate=2026-03-31";

    /**
     * The orgs and banks; six accounts: A1 (North) and A4 (South, frozen on 02-20) and A5 (South, changed by the
     * audited CHG-601 on 03-10) opened before the range, A2 (North) and A6 (Group) opened in it by their audited
     * opening bills, A3 (North) closed in it by CLOSE-701; journals and bank details in yuan and dollars, 7.1 yuan a
     * dollar. The reports only read: one seed for all.
     */
    @BeforeAll
    static void seed() throws Exception {
        // Exchange rows give 7.1 yuan per dollar from rate table 1. The cash-management init for
        // org 100 names yuan and that table, and the usage report defaults to both. Journal J5
        // falls after the range and is left out.
        Reports.fresh("sql INSERT INTO t_bd_currency (id, number, name) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar')",
                "sql INSERT INTO t_bd_exratetable (id, number, name) VALUES (1, 'R1', 'Rates')",
                "sql INSERT INTO t_bd_exrate (id, exratetable, sourcecurrency, targetcurrency, rate, effectdate) VALUES (1, 1, 2, 1, 7.1, '2026-01-01')",
                "sql INSERT INTO t_cas_cashmgtinit (id, org, standardcurrency, exratetable) VALUES (1, 100, 1, 1)",
                "sql INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, name, acctname, company, openorg, bank, finorgtype, acctproperty, acctstyle, accttype, acctstatus, "
                        + "issetbankinterface, opendate, closedate, modifytime, sourcebillid, currencyname, defaultcurrency) VALUES "
                        + "(1001, 'A1', 'A1', 'North basic', 'North Co', 110, 110, 11, '0', 1, 'basic', 'in_out', 'normal', TRUE, '2025-06-01', NULL, '2025-06-01 10:00:00', 0, 'Yuan', 1), "
                        + "(1002, 'A2', 'A2', 'North pay', 'North Co', 110, 110, 11, '0', 2, 'normal', 'in_out', 'normal', FALSE, '2026-02-10', NULL, '2026-02-10 10:00:00', 501, 'Yuan', 1), "
                        + "(1003, 'A3', 'A3', 'North old', 'North Co', 110, 110, 12, '0', 1, 'normal', 'out', 'closed', FALSE, '2025-03-01', '2026-03-05', '2026-03-05 10:00:00', 0, 'Yuan', 1), "
                        + "(1004, 'A4', 'A4', 'South basic', 'South Co', 120, 120, 11, '0', 1, 'basic', 'in_out', 'freeze', TRUE, '2025-01-01', NULL, '2026-02-20 09:00:00', 0, 'Yuan', 1), "
                        + "(1005, 'A5', 'A5', 'South dollar', 'South Co', 120, 120, 12, '0', 2, 'normal', 'in', 'normal', TRUE, '2025-05-01', NULL, '2026-03-10 11:00:00', 0, 'Dollar', 2), "
                        + "(1006, 'A6', 'A6', 'Group basic', 'Group', 100, 110, 11, '0', 1, 'basic', 'in_out', 'normal', TRUE, '2026-03-20', NULL, '2026-03-20 10:00:00', 502, 'Yuan', 1)",
                "sql INSERT INTO t_am_accopenbill (id, billno, billstatus, company, opendate) VALUES (501, 'OPEN-501', 'C', 110, '2026-02-10'), (502, 'OPEN-502', 'C', 100, '2026-03-20')",
                "sql INSERT INTO t_am_acctclosebill (id, billno, billstatus, accountbank, closedate) VALUES (701, 'CLOSE-701', 'C', 1003, '2026-03-05')",
                "sql INSERT INTO t_am_changeapply (id, billno, billstatus, company, auditdate) VALUES (601, 'CHG-601', 'C', 120, '2026-03-10'), (602, 'CHG-602', 'A', 110, NULL)",
                "sql INSERT INTO t_am_changeapply_entryentity2 (id, fid, seq, e_accountbank) VALUES (1, 601, 1, 1005), (2, 602, 1, 1001)",
                "sql INSERT INTO t_cas_bankjournal (id, billno, accountbank, currency, debitamount, creditamount, bookdate, bizdate) VALUES (1, 'J1', 1001, 1, 1000, 0, '2026-02-01', '2026-02-01'), "
                        + "(2, 'J2', 1001, 1, 0, 300, '2026-02-03', '2026-02-03'), (3, 'J3', 1001, 1, 1000, 0, '2026-02-05', '2026-02-05'), (4, 'J4', 1005, 2, 100, 0, '2026-02-15', '2026-02-15'), "
                        + "(5, 'J5', 1002, 1, 500, 0, '2026-04-02', '2026-04-02')",
                "sql INSERT INTO t_bei_transdetail (id, billno, accountbank, currency, debitamount, creditamount, bizdate) VALUES (1, 'T1', 1001, 1, 0, 1000, '2026-02-01'), (2, 'T2', 1005, 2, 40, 0, '2026-02-15')");
    }

    @Test
    void detailListsTheAccountsWithSubtotalsAndATotalAndOpensAnAccountFromItsNumber() throws Exception {
        // The detail report is run by finance org, a link on row 3's account number, a close, a
        // second run by opening org, and a click.
        String out = Reports.run("report am_acctdetlrpt filter_company=100,110,120 filter_statdim=finorg", "link bankaccountnumber 3", "close",
                "report am_acctdetlrpt filter_company=100,110,120 filter_statdim=openorg", "click qingrpt");
        // Grouped by bank: four accounts at bank 11, a subtotal row counting 4, then two at bank
        // 12 with subtotal 2, and a grand total of 6. Row 3 is A4, so the link opens account 1004
        // in view mode.
        assertTrue(out.contains("  columns: 金融机构 | 开户行 | 申请公司 | 开户公司 | 银行账号 | 银行账户简称 | 银行账户名称 | 账户用途 | 开通银企接口 | 币别 | 默认币别 | 账户类型 | 账户性质 | 开户日期 | 销户日期 | 账户状态 | 账户管理人\n"
                + "  [0] ICBC | ICBC Beijing | Group | North | A6 | Group basic | Group | Basic use | 1 | Yuan | Yuan | basic | in_out | 2026-03-20 |  | normal | \n"
                + "  [1] ICBC | ICBC Beijing | North | North | A2 | North pay | North Co | Payroll | 0 | Yuan | Yuan | normal | in_out | 2026-02-10 |  | normal | \n"
                + "  [2] ICBC | ICBC Beijing | North | North | A1 | North basic | North Co | Basic use | 1 | Yuan | Yuan | basic | in_out | 2025-06-01 |  | normal | \n"
                + "  [3] ICBC | ICBC Beijing | South | South | A4 | South basic | South Co | Basic use | 1 | Yuan | Yuan | basic | in_out | 2025-01-01 |  | freeze | \n"
                + "  [4]  | 小计 | 4 |  |  |  |  |  |  |  |  |  |  |  |  |  | \n"
                + "  [5] CCB | CCB Shanghai | North | North | A3 | North old | North Co | Basic use | 0 | Yuan | Yuan | normal | out | 2025-03-01 | 2026-03-05 | closed | \n"
                + "  [6] CCB | CCB Shanghai | South | South | A5 | South dollar | South Co | Payroll | 1 | Dollar | Dollar | normal | in | 2025-05-01 |  | normal | \n"
                + "  [7]  | 小计 | 2 |  |  |  |  |  |  |  |  |  |  |  |  |  | \n"
                + "  [8] 合计 |  | 6 |  |  |  |  |  |  |  |  |  |  |  |  |  | \n"
                + "> link bankaccountnumber 3\nopen bd_accountbanks VIEW 1004, MainNewTabPage\n"), out);
        // an org dimension is a tree of the accounts on the dimension's column, an org's account count in the number column
        assertTrue(out.contains("  [0] Group |  |  | 6 |  |  |  |  |  |  |  |  |  |  |  |  | \n"
                + "  [1]   North |  |  | 4 |  |  |  |  |  |  |  |  |  |  |  |  | \n"
                + "  [2]     North | ICBC | Group | A6 | Group basic | Group | ICBC Beijing | Basic use | 1 | Yuan | Yuan | basic | in_out | 2026-03-20 |  | normal | \n"), out);
        assertTrue(out.endsWith("> click qingrpt\nopen am_acctdetailrpt ADDNEW, MainNewTabPage\n"), out);
        // by region, where the accounts of a bank without a city sort first
        out = Reports.run("sql UPDATE t_bd_finorginfo SET city = NULL WHERE id = 12", "report am_acctdetlrpt filter_company=100,110,120 filter_statdim=finorg_prop",
                "sql UPDATE t_bd_finorginfo SET city = 32 WHERE id = 12");
        // The region dimension adds a leading column, so these rows have one more cell than the
        // bank-dimension rows. The subtotal still counts 4.
        assertTrue(out.contains("  [3] Beijing City | ICBC | ICBC Beijing | South | South | A4 | South basic | South Co | Basic use | 1 | Yuan | Yuan | basic | in_out | 2025-01-01 |  | freeze | \n"
                + "  [4]  | 小计 | 4 |  |  |  |  |  |  |  |  |  |  |  |  |  |  | \n"), out);
    }

    @Test
    void changeRecordsListTheOpensClosesChangesAndFreezesOfTheRangeAndOpenTheirBills() throws Exception {
        // Row 4 of the change records is the close bill, so the link opens acctclosebill 701.
        String out = Reports.run("report am_acctchgdetrpt filter_company=100,110,120" + RANGE, "link billno 4", "close");
        // Nine rows: a tree by applying company, with the change count in the account column.
        // Group's 5 is 1 + 2 + 2. A1 has no change in the range, and CHG-602 is unaudited, so
        // neither appears. The freeze comes from A4's modify time and has no bill number.
        assertTrue(out.contains("report am_acctchgdetrpt: 9 row(s)\n"
                + "  columns: 申请公司 | 变动类型 | 开户公司 | 开户行 | 账户用途 | 账号 | 账户名称 | 变动日期 | 单据编号\n"
                + "  [0] Group |  |  |  |  | 5 |  |  | \n"
                + "  [1]   Group |  |  |  |  | 1 |  |  | \n"
                + "  [2]     Group | open | North | ICBC Beijing | Basic use | A6 | Group | 2026-03-20 | OPEN-502\n"
                + "  [3]   North |  |  |  |  | 2 |  |  | \n"
                + "  [4]     North | close | North | CCB Shanghai | Basic use | A3 | North Co | 2026-03-05 | CLOSE-701\n"
                + "  [5]     North | open | North | ICBC Beijing | Payroll | A2 | North Co | 2026-02-10 | OPEN-501\n"
                + "  [6]   South |  |  |  |  | 2 |  |  | \n"
                + "  [7]     South | change | South | CCB Shanghai | Payroll | A5 | South Co | 2026-03-10 | CHG-601\n"
                + "  [8]     South | freeze | South | ICBC Beijing | Basic use | A4 | South Co | 2026-02-20 09:00:00 | \n"
                + "> link billno 4\nopen am_acctclosebill VIEW 701, MainNewTabPage\n"), out);
    }

    @Test
    void changeSummaryCountsPerCompanyWithTheBeginAndEndCounts() throws Exception {
        // The second run uses org view 8 with no company, grouped by opening org with account
        // nature as an extra column.
        String out = Reports.run("report am_acctchgsumrpt filter_company=100,110,120" + RANGE,
                "report am_acctchgsumrpt filter_querytype=orgview filter_compview=8 filter_company=null filter_statdim=openorg filter_stat=accttype" + RANGE);
        // Each parent row sums its children: begin count 3 = 0 + 1 + 2, opens 2 = 1 + 1 + 0, end
        // count 5 = 1 + 2 + 2.
        assertTrue(out.contains("  columns: 申请公司 | 期初账户数 | 本期开户数 | 本期销户数 | 本期变更数 | 本期冻结数 | 期末账户数\n"
                + "  [0] Group | 3 | 2 | 1 | 1 | 1 | 5\n"
                + "  [1]   Group | 0 | 1 | 0 | 0 | 0 | 1\n"
                + "  [2]     Group | 0 | 1 | 0 | 0 | 0 | 1\n"
                + "  [3]   North | 1 | 1 | 1 | 0 | 0 | 2\n"
                + "  [4]     North | 1 | 1 | 1 | 0 | 0 | 2\n"
                + "  [5]   South | 2 | 0 | 0 | 1 | 1 | 2\n"
                + "  [6]     South | 2 | 0 | 0 | 1 | 1 | 2\n"), out);
        // the orgs of an org view, by opening company and account nature
        assertTrue(out.contains("  columns: 开户公司 | 账户性质 | 期初账户数 | 本期开户数 | 本期销户数 | 本期变更数 | 本期冻结数 | 期末账户数\n"
                + "  [0] Group |  | 3 | 2 | 1 | 1 | 1 | 5\n"
                + "  [1]   North |  | 1 | 2 | 1 | 0 | 0 | 3\n"
                + "  [2]     North | in_out | 1 | 2 | 0 | 0 | 0 | 3\n"
                + "  [3]     North | out | 0 | 0 | 1 | 0 | 0 | 0\n"), out);
    }

    @Test
    void usageGivesTheFlowsOfEachAccountInTheReportCurrency() throws Exception {
        // the report currency and rate table default to the company's cash management settings
        String out = Reports.run("report am_acctusagerpt filter_company=100,110,120" + RANGE,
                "report am_acctusagerpt filter_company=100,110,120 filter_data_sources=bei_transdetail filter_report_currency=2" + RANGE);
        // Dollar flows are converted at 7.1: A5's 100 in becomes 710 yuan. Group's count of 4 is
        // North's 3 plus South's 1.
        assertTrue(out.contains("filter_report_currency = Yuan (1)\nfilter_rate_table = Rates (1)\nreport am_acctusagerpt: 6 row(s)\n"
                + "  columns: 申请公司 | 开户公司 | 开户行 | 账户名称 | 账号 | 币别 | 流向 | 明细/金额 | 明细/报告币金额 | 笔数 | 报告币币别\n"
                + "  [0] Group |  |  |  |  |  |  |  |  | 4 | \n"
                + "  [1]   North |  |  |  |  |  |  |  |  | 3 | \n"
                + "  [2]     North | North | ICBC Beijing | North Co | A1 | Yuan | in | 1000 | 1000 | 2 | Yuan\n"
                + "  [3]     North | North | ICBC Beijing | North Co | A1 | Yuan | out | 300 | 300 | 1 | Yuan\n"
                + "  [4]   South |  |  |  |  |  |  |  |  | 1 | \n"
                + "  [5]     South | South | CCB Shanghai | South Co | A5 | Dollar | in | 100 | 710 | 1 | Yuan\n"), out);
        // bank details; yuan into dollars by the dollar's rate, quoted the other way round
        assertTrue(out.contains("  [2]     North | North | ICBC Beijing | North Co | A1 | Yuan | in | 1000 | 140.8450705 | 1 | Dollar\n"
                + "  [3]   South |  |  |  |  |  |  |  |  | 1 | \n"
                + "  [4]     South | South | CCB Shanghai | South Co | A5 | Dollar | out | 40 | 40 | 1 | Dollar\n"), out);
    }

    @Test
    void aChosenCustomRangeKeepsItsDatesAndAStartAfterItsEndIsRefused() throws Exception {
        // Dates typed before choosing custom must survive the switch. Each later change of the
        // dimension runs a new search, which either uses the range or is refused.
        String out = Reports.run("report am_acctchgdetrpt filter_company=100,110,120", "set filter_dateranges_startdate 2026-02-01", "set filter_dateranges_enddate 2026-03-31",
                "set filter_dateranges custom", "set filter_statdim openorg", "set filter_dateranges_startdate 2026-04-01", "set filter_statdim company",
                "report am_acctusagerpt filter_company=100", "set filter_dateranges_startdate 2026-02-01", "set filter_dateranges custom",
                "report am_acctchgsumrpt filter_company=100" + RANGE, "set filter_dateranges_startdate 2026-04-01", "set filter_statdim openorg",
                "report am_acctchgsumrpt filter_company=100 filter_dateranges=custom filter_dateranges_startdate=2026-02-01");
        // No empty start date is echoed, so switching to custom did not clear the dates already
        // typed.
        assertFalse(out.contains("filter_dateranges_startdate = \n"), out);
        // the next search (a new dimension) takes the range, and then refuses the start after the end
        assertTrue(out.contains("> set filter_statdim openorg\nfilter_statdim = openorg\nreport am_acctchgdetrpt: 8 row(s)\n"), out);
        assertTrue(out.contains("> set filter_statdim company\nfilter_statdim = company\ntip: 开始日期不能大于结束日期\nsearch of am_acctchgdetrpt stopped\n"), out);
        assertTrue(out.contains("> set filter_statdim openorg\nfilter_statdim = openorg\ntip: 开始日期不能大于结束日期\nsearch of am_acctchgsumrpt stopped\n"), out);
        // A custom range given only a start date is refused as empty.
        assertTrue(out.endsWith("tip: 自定义日期范围不能为空\nsearch of am_acctchgsumrpt stopped\n"), out);
    }

    @Test
    void aSearchWithoutWhatItNeedsIsRefused() throws Exception {
        // Each search lacks one thing it needs: a dimension the change detail supports, an org
        // view, a rate table and a report currency.
        String out = Reports.run("report am_acctchgdetrpt filter_company=100 filter_statdim=finorg",
                "report am_acctchgsumrpt filter_querytype=orgview filter_compview=null",
                "report am_acctusagerpt filter_company=100 filter_rate_table=null",
                "report am_acctusagerpt filter_company=100 filter_report_currency=null");
        // Every refusal prints a tip and then stops that search, without printing rows.
        assertTrue(out.contains("tip: 统计维度不支持\nsearch of am_acctchgdetrpt stopped\n"), out);
        assertTrue(out.contains("tip: 资金管理组织视图不能为空\nsearch of am_acctchgsumrpt stopped\n"), out);
        assertTrue(out.contains("tip: 汇率表条件不能为空\nsearch of am_acctusagerpt stopped\n"), out);
        assertTrue(out.endsWith("tip: 报告币条件不能为空\nsearch of am_acctusagerpt stopped\n"), out);
    }
}
