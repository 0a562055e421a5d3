/*
 * Runs the five analysis data plug-ins through the shell's qing command, which takes the plug-in's
 * class name and its filter parameters and prints the entity and resulting rows. One seed of two
 * companies and four accounts serves all tests. Each test checks row contents and counts. The
 * change tests also check how the chosen date range sorts accounts into openings and closings.
 */
package kd.tmc.am.report.bankacct;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The five analysis data plug-ins run as the analysis data source does, through the shell's qing command. */
class QingAnalysisPluginsTest {

    /**
     * The command prefix; each test appends the plug-in's simple class name.
     */
    private static final String PKG = "qing kd.tmc.am.report.bankacct.qing.data.";
    /**
     * Filters on both companies with finance institutions included, which is how rows for account
     * 73, held at the finance company, appear.
     */
    private static final String ORGS = " filter_company_id=[700,710] isincludefinorg=true";

    /** Companies 700 and 710; ICBC and CCB banks and a finance company; accounts 70 (basic), 71 (two currencies), 72 (closed), 73 (finance company); journals of 70 and 71. */
    @BeforeAll
    static void seed() throws Exception {
        Reports.empty();
        run("user 1 700",
                "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll) VALUES (700, 'Q1', 'Head office', '1', TRUE), (710, 'Q2', 'North Co', '1', TRUE)",
                "sql INSERT INTO t_bd_currency (id, number, name) VALUES (701, 'QCNY', 'Renminbi'), (702, 'QUSD', 'US dollar')",
                "sql INSERT INTO t_bd_country (id, number, name) VALUES (701, 'QCN', 'China')",
                "sql INSERT INTO t_bd_admindivision (id, number, name) VALUES (701, 'QBJ', 'Beijing'), (702, 'QBJC', 'Beijing City')",
                "sql INSERT INTO t_bd_bankcgsetting (id, number, name) VALUES (760, 'QICBC', 'ICBC'), (761, 'QCCB', 'CCB')",
                "sql INSERT INTO t_bd_finorgtype (id, number, name, type) VALUES (701, 'QBANK', 'Bank', '0'), (702, 'QFIN', 'Finance', '3')",
                "sql INSERT INTO t_bd_finorginfo (id, number, name, finorgtype, bank_cate, country, province, city) VALUES (750, 'QB1', 'ICBC Beijing', 701, 760, 701, 701, 702), (751, 'QB2', 'CCB Beijing', 701, 761, 701, 701, 702), (752, 'QF', 'Group finance', 702, 0, 701, 701, 702)",
                "sql INSERT INTO t_bd_acctproperty (id, number, name) VALUES (701, 'QP', 'Basic use')",
                "sql INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, name, company, openorg, bank, finorgtype, acctstyle, accttype, acctstatus, acctproperty, defaultcurrency, issetbankinterface, opendate, closedate) VALUES "
                        + "(70, 'Q70', 'Q70', 'Main', 700, 700, 750, '0', 'basic', 'in_out', 'normal', 701, 701, TRUE, '2026-01-05', NULL), (71, 'Q71', 'Q71', 'Payroll', 700, 700, 751, '0', 'normal', 'in', 'normal', 701, 702, FALSE, '2026-03-01', NULL), "
                        + "(72, 'Q72', 'Q72', 'Old', 710, 710, 750, '0', 'normal', 'out', 'closed', 701, 701, FALSE, '2025-02-01', '2026-04-01'), (73, 'Q73', 'Q73', 'Fin', 710, 710, 752, '3', 'normal', 'in_out', 'normal', 701, 701, FALSE, '2026-02-01', NULL)",
                "sql INSERT INTO t_bd_currencybank (pkid, fid, fbasedataid) VALUES (701, 70, 701), (702, 71, 701), (703, 71, 702), (704, 72, 701), (705, 73, 701)",
                "sql INSERT INTO t_cas_bankjournal (id, org, accountbank, currency, bizdate, debitamount, creditamount) VALUES (701, 700, 70, 701, '2026-06-01', 100, 0), (702, 700, 70, 701, '2026-06-02', 0, 30), (703, 700, 70, 701, '2026-06-03', 5, 0), (704, 700, 71, 701, '2026-06-05', 7, 0)");
    }

    private static String run(String... lines) throws Exception {
        return Reports.run(lines);
    }

    @Test
    void accountSummaryShowsBankCategoryOrInstitutionAndEnumNames() throws Exception {
        // All four accounts come back, closed 72 included. Account 73 has no bank category, and
        // its institution's name fills both columns.
        String out = run(PKG + "AcctSumQingAnlsPlugin" + ORGS);
        assertTrue(out.contains("Head office | Head office | Main | Q70 | ICBC | ICBC Beijing | Basic use | 基本存款账户 | 收支户 | 正常 | 开通 | China | Beijing | Beijing City"), out);
        assertTrue(out.contains("North Co | North Co | Fin | Q73 | Group finance | Group finance | Basic use | 一般存款账户 | 收支户 | 正常 | 未开通"), out);
        assertTrue(out.contains("4 row(s)"), out);
        // Without finance institutions and with only category 760 (ICBC), accounts 70 and 72
        // remain; 71, at CCB, drops out.
        String banks = run(PKG + "AcctSumQingAnlsPlugin filter_company_id=[700,710] isincludefinorg=false banktype=[{\"id\":760}]");
        assertTrue(banks.contains("2 row(s)") && !banks.contains("Payroll"), banks);
    }

    @Test
    void changeSummaryCountsBeginAddedClosedAndEnd() throws Exception {
        String out = run(PKG + "AcctChangeSumQingAnlsPlugin" + ORGS + " dateranges_startdate=2026-02-01 dateranges_enddate=2026-12-31");
        // From 2026-02-01, Head office begins with 70 (opened 2026-01-05), adds 71 and ends with
        // 2. North Co begins with 72 and adds 73, which opened on the start date and so counts as
        // added. It closes 72 on 2026-04-01 and ends with 1.
        assertTrue(out.contains("Head office | Head office | Basic use | 1 | 1 | 0 | 2"), out);
        assertTrue(out.contains("North Co | North Co | Basic use | 1 | 1 | 1 | 1"), out);
        // Q72, closed on the start date, was still open at the start
        out = run(PKG + "AcctChangeSumQingAnlsPlugin" + ORGS + " dateranges_startdate=2026-04-01 dateranges_enddate=2026-12-31");
        // From 2026-04-01, North Co begins with 72 and 73 and adds none, while 72's closing on the
        // start date still counts as closed.
        assertTrue(out.contains("North Co | North Co | Basic use | 2 | 0 | 1 | 1"), out);
    }

    @Test
    void changeDetailListsOpeningsAndClosingsOfTheRange() throws Exception {
        // The range holds three events: 73 and 71 opened and 72 closed. Account 70 opened before
        // the start and is not listed.
        String out = run(PKG + "AcctChangeDetailQingAnlsPlugin" + ORGS + " dateranges_startdate=2026-02-01 dateranges_enddate=2026-12-31");
        assertTrue(out.contains("Head office | Head office | 开户 | Basic use | Q71 | Payroll | CCB Beijing | 2026-03-01"), out);
        assertTrue(out.contains("North Co | North Co | 销户 | Basic use | Q72 | Old | ICBC Beijing | 2026-04-01"), out);
        assertTrue(out.contains("3 row(s)"), out);
    }

    @Test
    void accountDetailNamesEachAccountsCurrencies() throws Exception {
        String out = run(PKG + "AcctDetailQingAnlsPlugin" + ORGS + " status=normal,closed");
        assertTrue(out.contains("entity: am_acctdetailrpt"), out);
        // Account 71 lists both currencies from t_bd_currencybank, joined with a comma, beside its
        // default US dollar.
        assertTrue(out.contains("Head office | CCB | CCB Beijing | Head office | Q71 | Payroll | Basic use | 否 | Renminbi,US dollar | US dollar"), out);
        assertTrue(out.contains("4 row(s)") && !out.contains("company.id"), out);
    }

    @Test
    void dormantAccountsHaveFewerTradesThanTheSettingIncludingNone() throws Exception {
        // From 2026-04-01 with a limit of 3, account 70 has exactly three June journals, so it is
        // not dormant. Account 71 has one journal of 7, and 73 has none, showing 0 trades and 0
        // amount.
        String out = run(PKG + "DormantAcctQingAnlsPlugin" + ORGS + " dateranges_startdate=2026-04-01 dateranges_enddate=2026-12-31 tradenumber=3");
        assertTrue(out.contains("entity: am_qing_dormantrpt"), out);
        assertTrue(out.contains("Head office | Head office | CCB Beijing | Q71 | Payroll | US dollar | 2026-03-01 | 正常 | 一般存款账户 | 收入户 | Basic use | null | 1 | 7"), out);
        assertTrue(out.contains("| Q73 |") && out.contains("| 0 | 0") && !out.contains("| Q70 |"), out);
    }
}
