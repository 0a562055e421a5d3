/*
 * Exercises the bank account form, list, print, home card and related-bill screens. It runs shell
 * lines through Screens and matches the printed transcript; one test also calls BankAcctHelper
 * directly against the form that is open. Before every test, seed empties the database and logs in
 * as user 1 of company 100. It stores two companies, three currencies (EUR disabled), two banks,
 * and account 10, which is company 100's default payer. Tests that check stored results read them
 * back with Screens.query after the shell has run.
 */
package kd.tmc.am.formplugin.bankacct;

import static kd.tmc.am.formplugin.Screens.empty;
import static kd.tmc.am.formplugin.Screens.query;
import static kd.tmc.am.formplugin.Screens.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.am.common.helper.BankAcctHelper;
import standin.Forms;

/** The bank account screens driven as a user does, through the shell's form commands. */
class BankAccountScreensTest {

    /** Companies 100 and 200, currencies CNY, USD and EUR (disabled), banks 500 (interface V1) and 501, account 10 of user 1. */
    @BeforeEach
    void seed() throws Exception {
        empty();
        // EUR is account 10's first currency row but is disabled, so a new account's defaults
        // start from CNY. The opendate is 40 days before the current date, which keeps the home
        // card test relative to the day it runs.
        run("user 1 100",
                "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll) VALUES (100, 'C01', 'Head office', '1', TRUE), (200, 'C02', 'Branch', '1', TRUE)",
                "sql INSERT INTO t_bd_currency (id, number, name, enable, status) VALUES (1, 'CNY', 'Renminbi', '1', 'C'), (2, 'USD', 'US dollar', '1', 'C'), (3, 'EUR', 'Euro', '0', 'C')",
                "sql INSERT INTO t_bd_finorgtype (id, number, name, type) VALUES (1, 'BANK', 'Bank', '0')",
                "sql INSERT INTO t_bd_finorginfo (id, number, name, finorgtype, org, logo) VALUES (500, 'B500', 'City bank', 1, 0, '/icons/pc/other/b500.png'), (501, 'B501', 'Harbour bank', 1, 0, '')",
                "sql INSERT INTO t_bei_banklogin (id, number, name, bank) VALUES (1, 'V1', 'Front v1', 500)",
                "sql INSERT INTO t_bd_accountbanks (id, number, name, bankaccountnumber, company, createorg, bank, finorgtype, acctstyle, accttype, acctstatus, status, enable, ctrlstrategy, masterid, isdefaultpay, creator, createtime, opendate)"
                        + " VALUES (10, '6222010', 'Main', '6222010', 100, 100, 500, '0', 'basic', 'in_out', 'normal', 'C', '1', '2', 10, TRUE, 1, '2026-01-05 10:00:00', CURRENT_DATE - 40)",
                "sql INSERT INTO t_bd_currencybank (pkid, fid, fbasedataid) VALUES (6, 10, 3), (7, 10, 1), (8, 10, 2)");
    }

    @Test
    void newAccountFormTakesItsDefaultsAndReactsToTheUser() throws Exception {
        // Four settlement types test the picker filter. S2 has settlementtype 0, S3 is disabled
        // and S4 has status A, which leaves only S1. The later lines change the bank after setting
        // an interface and account name, enter a future open date, and answer no to the default
        // payer prompt.
        String out = run("sql INSERT INTO t_bd_settlementtype (id, number, name, enable, status, settlementtype) VALUES "
                        + "(1, 'S1', 'Cheque', '1', 'C', '1'), (2, 'S2', 'Cash', '1', 'C', '0'), (3, 'S3', 'Draft', '0', 'C', '2'), (4, 'S4', 'Wire', '1', 'A', '3')",
                "form am_accountbank", "set company 100", "set bank 500", "set issetbankinterface true", "set acctname Payroll",
                "set bank 501", "set opendate 2099-01-01", "set isdefaultpay true", "answer no", "f7 currency", "f7 settlementtype", "show");
        // the enabled currencies of the user's last account, the first as the default and managing currency
        assertTrue(out.contains("currency = Renminbi (1), US dollar (2)\ndefaultcurrency = Renminbi (1)\nmanagecurrency = Renminbi (1)"), out);
        assertTrue(out.contains("hidden: acctstatus,"), out);
        // Bank 500 has interface V1, so choosing it fills bankinterface.
        assertTrue(out.contains("bankinterface = V1"), out);
        // Switching to bank 501, which has no interface, resets issetbankinterface and clears
        // acctname.
        assertTrue(out.contains("bank = Harbour bank (501)\nissetbankinterface = false\nacctname = \n"), out);
        // A future opendate is shown and then cleared, with a tip that the open date may not be
        // after today.
        assertTrue(out.contains("opendate = 2099-01-01\nopendate = ") && out.contains("tip: 开户日期不允许大于当前日期"), out);
        // Account 10 is already the company's default payer, so ticking isdefaultpay asks for
        // confirmation, and answering no unticks it.
        assertTrue(out.contains("confirm defaultpay (OKCancel): 当前资金组织已设置银行账号【6222010】为默认付款户"), out);
        assertTrue(out.contains("> answer no\nisdefaultpay = false"), out);
        assertTrue(out.contains("f7 currency: bd_currency where (enable = 1) AND (status = C)\n  Renminbi (1)\n  US dollar (2)\n>"), out);
        assertTrue(out.contains("f7 settlementtype: bd_settlementtype where ((enable = 1) AND (status = C)) AND (settlementtype != 0)\n  Cheque (1)\n>"), out);
    }

    @Test
    void listPrecloseOpensTheCloseDetailWhoseReturnClosesTheAccountAndTheNumberOpensIt() throws Exception {
        // preclose opens the close detail dialog. The return line sends back a closing date and
        // reason, and the callback runs closeacct on account 10. The number link then reopens the
        // account, which is now closed.
        String out = run("list am_accountbank", "select 10", "click preclose",
                "return {\"closedate\": \"2026-12-01\", \"closereason\": \"Moved\"}", "link bankaccountnumber 0", "show acctstatus");
        assertTrue(out.contains("open am_acctclosedetail ADDNEW, Modal, accountbank=10, callback am_acctclosedetail"), out);
        assertTrue(out.contains("operation closeacct: success [10]"), out);
        // Checks that the stored row holds the status, date and reason written by the callback.
        assertEquals("closed 2026-12-01 Moved", query("SELECT acctstatus || ' ' || CAST(closedate AS DATE) || ' ' || closereason FROM t_bd_accountbanks WHERE id = 10"));
        assertTrue(out.contains("open am_accountbank EDIT 10, MainNewTabPage, createorg=100, checkRightAppId=am"), out);
        // closed: no close button, and the unclose button only when the company's AM002 lets it unclose
        assertTrue(out.contains("hidden: barcloseacct, bar_save, changetipsap"), out);
        // Stores AM002 as true for company 100, switches the user to company 200 and reopens
        // account 10; baruncloseacct then joins the hidden list.
        out = run("close", "sql INSERT INTO t_bas_appparameter (id, app, org, name, value) VALUES (1, 'am', 100, 'AM002', 'true')",
                "user 1 200", "form am_accountbank 10", "show acctstatus");
        assertTrue(out.contains("hidden: barcloseacct, bar_save, baruncloseacct, changetipsap"), out);
    }

    @Test
    void assignmentQueryRefusesToUnassignAReferencedAccount() throws Exception {
        // Opens the assignment query for account 10, assigns it to company 200, then adds a pay
        // bill on account 10 so unassigning it is refused. Account 11, created by company 200, is
        // then selected with account 10 for the batch org query.
        String out = run("list am_accountbank", "select 10", "click amtblassign_search", "set dataid[0] 10", "set useorg[0] 200",
                "sql INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (311, 'P311', 'B', 10)",
                "select 0", "click btnunassign", "close", "click assign", "close",
                "sql INSERT INTO t_bd_accountbanks (id, number, createorg, status, enable, ctrlstrategy, masterid) VALUES (11, '6222011', 200, 'C', '1', '2', 11)",
                "select 10,11", "click amtblassign_searchorg");
        // The dialog receives the current org 100 and the selected ids as parameters.
        assertTrue(out.contains("open am_assign_query ADDNEW, Modal, useOrgId=100, entityNumber=am_accountbank, ids=[10], callback assignQueryCallBack"), out);
        assertTrue(out.contains("tip: 账户已被引用，不能取消分配\nclick btnunassign cancelled"), out);
        assertTrue(out.contains("operation assign: success [10]\nopen am_assign_new ADDNEW, Modal"), out);
        // Accounts 10 and 11 were created by different orgs, 100 and 200, so the batch query is
        // refused and cancelled.
        assertTrue(out.endsWith("error: 创建组织相同的数据才能批量分配查询。\nclick amtblassign_searchorg cancelled\n"), out);
    }

    @Test
    void listDeleteRemovesTheReconciliationSettingsOfTheDeletedAccountsOnly() throws Exception {
        // Bank 502 has org 200 set, unlike banks 500 and 501, which have org 0. Each account has
        // one t_cas_bankvccheck row.
        String out = run("sql INSERT INTO t_bd_finorginfo (id, number, name, finorgtype, org) VALUES (502, 'B502', 'Centre', 1, 200)",
                "sql INSERT INTO t_bd_accountbanks (id, number, company, createorg, bank, status, enable, ctrlstrategy, masterid) VALUES (11, '6222011', 100, 100, 502, 'C', '1', '2', 11)",
                "sql INSERT INTO t_cas_bankvccheck (id, accountbank) VALUES (90, 10), (91, 11)",
                "list am_accountbank", "select 10,11", "click delete");
        // account 11 is refused (its bank is an org's), so it keeps its setting
        assertTrue(out.contains("operation delete failed: 当前账户为内部账户"), out);
        // Only account 10 is deleted.
        assertEquals("11", query("SELECT LISTAGG(id, ',') FROM t_bd_accountbanks"));
        // Setting 90 is removed with account 10, while setting 91 stays with the refused account
        // 11.
        assertEquals("91", query("SELECT LISTAGG(id, ',') FROM t_cas_bankvccheck"));
    }

    @Test
    void printShowsTheAccountsReadableValues() throws Exception {
        // Printing shows reference fields as names, and booleans and combo values as their display
        // texts.
        String out = run("print am_accountbank 10");
        assertTrue(out.contains("  company: Head office\n"), out);
        assertTrue(out.contains("  isdefaultpay: 是\n") && out.contains("  isdefaultrec: 否\n"), out);
        assertTrue(out.contains("  acctstyle: 基本存款账户\n") && out.contains("  accttype: 收支户\n") && out.contains("  acctstatus: 正常\n"), out);
    }

    @Test
    void homeCardListsTheAccountsOpenedInTheChosenMonthsAndOpensOne() throws Exception {
        // The bank logo is stored as a relative path, and the card prefixes it with this context
        // URL. The property is set only for this run and cleared afterwards, so other tests do not
        // see it.
        System.setProperty("domain.contextUrl", "http://host/ierp/");
        // Account 10, opened 40 days ago, shows on the first display and again with paymode 2,
        // where its number link is followed. With paymode 1 the list is empty.
        String out = run("form am_accountbankcount", "show", "set paymode 1", "show", "set paymode 2", "link bankaccountnumber 0");
        System.clearProperty("domain.contextUrl");
        assertTrue(out.contains("[0] 10, bankaccountnumber: 6222010, company.name: Head office, bank.name: City bank, bank.logo: http://host/ierp/icons/pc/other/b500.png"), out);
        assertTrue(out.contains("paymode = 1\n> show\nam_accountbankcount ADDNEW, page"), out);
        assertTrue(out.contains("  billlistap:\n  hidden:"), out);
        assertTrue(out.contains("open am_accountbank VIEW 10, MainNewTabPage"), out);
    }

    @Test
    void relatedBillListShowsTheAccountsInTransitBills() throws Exception {
        // Pay bills 311 (status B) and 312 (status A) both use account 10, but only 311 is
        // expected in the related list.
        run("sql INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (311, 'P311', 'B', 10), (312, 'P312', 'A', 10)",
                "form am_accountbank 10");
        // An anonymous plugin bound to the shell's current form view gives showRelBillList a view
        // to open the list from. The next shell run prints that list.
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(Forms.current());
        BankAcctHelper.showRelBillList("cas_paybill", 10L, plugin);
        String out = run("show billno billstatus");
        assertTrue(out.contains("list cas_paybill, page") && out.endsWith("[0] 311, billno: P311, billstatus: B\n"), out);
    }
}
