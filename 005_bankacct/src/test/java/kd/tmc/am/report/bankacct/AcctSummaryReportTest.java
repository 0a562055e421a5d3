/*
 * Checks the account summary report as the shell prints it. One seed of six accounts over the org
 * tree serves every test. Each test opens the report with a filter line and may send more lines,
 * such as set or link, to the report left open. Assertions match substrings of the whole output,
 * so the expected text must follow the shell's spacing and line breaks exactly.
 */
package kd.tmc.am.report.bankacct;

import static kd.tmc.am.report.bankacct.Reports.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The account summary report (am_acctsummaryrpt) run as a user does, through the shell's report commands. */
class AcctSummaryReportTest {

    /** The orgs and banks, and six accounts, one of the group itself. The reports only read: one seed for all. */
    @BeforeAll
    static void seed() throws Exception {
        // Accounts 1001 to 1003 are North's (110), 1004 and 1005 are South's (120), and 1006 is
        // the group's although North opened it. Usage 1 is Basic use and 2 is Payroll; bank 11 is
        // ICBC Beijing and 12 is CCB Shanghai.
        Reports.fresh("sql INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, company, openorg, bank, finorgtype, acctproperty, acctstyle, accttype, acctstatus, issetbankinterface) VALUES "
                        + "(1001, 'A1', 'A1', 110, 110, 11, '0', 1, 'basic', 'in_out', 'normal', TRUE), (1002, 'A2', 'A2', 110, 110, 11, '0', 2, 'normal', 'in_out', 'normal', FALSE), "
                        + "(1003, 'A3', 'A3', 110, 110, 12, '0', 1, 'normal', 'out', 'normal', FALSE), (1004, 'A4', 'A4', 120, 120, 11, '0', 1, 'basic', 'in_out', 'normal', TRUE), "
                        + "(1005, 'A5', 'A5', 120, 120, 12, '0', 2, 'normal', 'in', 'normal', TRUE), (1006, 'A6', 'A6', 100, 110, 11, '0', 1, 'basic', 'in_out', 'normal', TRUE)");
    }

    @Test
    void summaryByCompanyCountsAccountsAlongTheOrgTreeWithTheDefaultPivotColumns() throws Exception {
        String out = run("report am_acctsummaryrpt filter_company=100,110,120");
        // Worked totals: Basic use counts 1001, 1003, 1004 and 1006, so 4 of 6. The interface is
        // open on 1001, 1004, 1005 and 1006, and 4 of 6 prints as 67. North has it open only on
        // 1001 of its three accounts, hence 33.
        assertTrue(out.contains("report am_acctsummaryrpt: 9 row(s)\n"
                + "  columns: 申请公司 | 金融机构 | 汇总 | 账户用途/Basic use | 账户用途/Payroll | 银企接口/开通 | 银企接口/未开通 | 银企接口/开通率（%）\n"
                + "  [0] Group |  | 6 | 4 | 2 | 4 | 2 | 67\n"
                + "  [1]   Group |  | 1 | 1 | 0 | 1 | 0 | 100\n"
                + "  [2]     Group | ICBC | 1 | 1 | 0 | 1 | 0 | 100\n"
                + "  [3]   North |  | 3 | 2 | 1 | 1 | 2 | 33\n"
                + "  [4]     North | CCB | 1 | 1 | 0 | 0 | 1 | 0\n"
                + "  [5]     North | ICBC | 2 | 1 | 1 | 1 | 1 | 50\n"
                + "  [6]   South |  | 2 | 1 | 1 | 2 | 0 | 100\n"
                + "  [7]     South | CCB | 1 | 0 | 1 | 1 | 0 | 100\n"
                + "  [8]     South | ICBC | 1 | 1 | 0 | 1 | 0 | 100\n"), out);
        // the open report searches again with a new dimension, its own columns and tree
        out = run("set filter_statdim openorg");
        // By opening org, 1006 moves under North, which rises from 3 accounts to 4. Of those, 1001
        // and 1006 have the interface open, so 2 of 4 gives 50.
        assertTrue(out.contains("  columns: 开户公司 | 金融机构 | 汇总 | 账户用途/Basic use | 账户用途/Payroll | 银企接口/开通 | 银企接口/未开通 | 银企接口/开通率（%）\n"
                + "  [0] Group |  | 6 | 4 | 2 | 4 | 2 | 67\n"
                + "  [1]   North |  | 4 | 3 | 1 | 2 | 2 | 50\n"), out);
    }

    @Test
    void financialInstitutionsAndRegionsGetSubtotalsAndATotal() throws Exception {
        String out = run("report am_acctsummaryrpt filter_company=100,110,120 filter_statdim=finorg",
                "report am_acctsummaryrpt filter_company=100,110,120 filter_statdim=finorg_prop");
        // ICBC holds 1001, 1002, 1004 and 1006. Three of them have the basic style and 1002 has
        // the normal one, and three have the interface open, so 75.
        assertTrue(out.contains("  columns: 金融机构 | 开户行 | 汇总 | 账户类型/一般存款账户 | 账户类型/基本存款账户 | 账户性质/收支户 | 账户性质/收入户 | 账户性质/支出户 | 银企接口/开通 | 银企接口/未开通 | 银企接口/开通率（%）\n"
                + "  [0] ICBC | ICBC Beijing | 4 | 1 | 3 | 4 | 0 | 0 | 3 | 1 | 75\n"
                + "  [1] 小计 |  | 4 | 1 | 3 | 4 | 0 | 0 | 3 | 1 | 75\n"
                + "  [2] CCB | CCB Shanghai | 2 | 2 | 0 | 0 | 1 | 1 | 1 | 1 | 50\n"
                + "  [3] 小计 |  | 2 | 2 | 0 | 0 | 1 | 1 | 1 | 1 | 50\n"
                + "  [4] 合计 |  | 6 | 3 | 3 | 4 | 1 | 1 | 4 | 2 | 67\n"), out);
        // The regions split the same way: Beijing has the four ICBC accounts and Shanghai the two
        // CCB ones.
        assertTrue(out.contains("  columns: 国家或地区 | 省份 | 城市 | 金融机构 | 汇总 | 银企接口/开通 | 银企接口/未开通 | 银企接口/开通率（%）\n"
                + "  [0] China | Beijing | Beijing City | ICBC | 4 | 3 | 1 | 75\n"
                + "  [1]  | 小计 |  |  | 4 | 3 | 1 | 75\n"
                + "  [2] China | Shanghai | Shanghai City | CCB | 2 | 1 | 1 | 50\n"
                + "  [3]  | 小计 |  |  | 2 | 1 | 1 | 50\n"
                + "  [4] 合计 |  |  |  | 6 | 4 | 2 | 67\n"), out);
    }

    @Test
    void aSearchWithoutCompanyOrWithAWrongCustomDateRangeIsRefused() throws Exception {
        // endsWith checks that the error is the last thing printed, so no rows followed the
        // refused search.
        assertTrue(run("report am_acctsummaryrpt filter_company=null").endsWith("error: 申请组织必录。\n"));
        assertTrue(run("report am_acctsummaryrpt closedateranges=custom closedateranges_startdate=2026-05-10").endsWith("error: 自定义日期范围不能为空\n"));
        assertTrue(run("report am_acctsummaryrpt opendateranges=custom opendateranges_startdate=2026-05-10 opendateranges_enddate=2026-05-01")
                .endsWith("error: 开始日期不能晚于结束日期\n"));
    }

    @Test
    void aCountOpensTheDetailReportWithItsRowsFilter() throws Exception {
        // With filter_openorg=110 the accounts are 1001, 1002, 1003 and 1006, so row 4 is North's
        // CCB line and row 3 is North's own line. Close leaves the detail report, so the next link
        // acts on the summary again.
        String out = run("report am_acctsummaryrpt filter_company=100,110,120 filter_openorg=110", "link stat 4", "close", "link stat 3", "close",
                "report am_acctsummaryrpt filter_company=100,110,120 filter_statdim=finorg", "link stat 1");
        assertTrue(out.contains("open am_acctdetlrpt ADDNEW, MainNewTabPage, filter={filter_openorg=[North (110)], filter_statdim=company, filter_stat=group_acctpurpose,group_bankinterface, filter_company_id=[100, 110, 120], statdim=company}, "
                + "commFilters={bank.bank_cate.name=bank.bank_cate.name = CCB, finorgtype=finorgtype = 0, filter_company=company.id in [110]}, statdim=company\n"), out);
        // an org's row filters on the company only; a subtotal on the category of the row above it
        assertTrue(out.contains("commFilters={filter_company=company.id in [110]}, statdim=company\n"), out);
        assertTrue(out.contains("commFilters={bank.bank_cate.name=bank.bank_cate.name = ICBC, finorgtype=finorgtype = 0}, statdim=finorg\n"), out);
    }
}
