/*
 * Drives the account opening application, change application and strategy screens by feeding shell
 * lines to Screens.run and matching substrings of the printed transcript. Before every test, seed
 * truncates all tables and logs in as user 1 of company 100. It then inserts the users, company,
 * currencies, accounts, strategies, applications and change configuration that the tests rely on.
 * Some tests add rows with their own sql lines before opening forms. The assertions compare exact
 * text, so changing a message, the field order or the output layout breaks them. A failing
 * assertion prints the whole transcript.
 */
package kd.tmc.am.formplugin;

import static kd.tmc.am.formplugin.Screens.empty;
import static kd.tmc.am.formplugin.Screens.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The opening application, change application and strategy screens driven as a user does. */
class ApplicationScreensTest {

    /** Users 1 and 2, company 100 (base currency CNY), accounts 10 (bank, CNY and USD) and 11 (settlement centre, closed) of
     *  strategy 30, inner strategy 31 with inner account 70, opening applications 60 (complete), 61 (handling, the newest,
     *  CNY and USD) and 62 (complete, no account), a change configuration. */
    @BeforeEach
    void seed() throws Exception {
        // Truncating first stops rows left by other test classes from changing list order or
        // lookups, so every test starts from the same data.
        empty();
        // The first line logs in as user 1 of company 100 and the rest run raw SQL. Application 61
        // has status H and an empty account number, while 60 and 62 have status R. The create
        // times make 61 the newest and 60 the oldest, which fixes the list order 61, 62, 60
        // checked below.
        run("user 1 100",
                "sql INSERT INTO t_sec_user (id, number, name) VALUES (1, 'u1', 'Alice'), (2, 'u2', 'Bob')",
                "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll, fisaccounting) VALUES (100, 'C01', 'Head office', '1', TRUE, TRUE)",
                "sql INSERT INTO t_bd_currency (id, number, name, enable, status) VALUES (1, 'CNY', 'Renminbi', '1', 'C'), (2, 'USD', 'US dollar', '1', 'C')",
                "sql INSERT INTO t_cas_cashmgtinit (id, org, standardcurrency) VALUES (1, 100, 1)",
                "sql INSERT INTO t_bd_accountbanks (id, number, name, bankaccountnumber, company, finorgtype, acctstyle, acctstatus, manager, strategy)"
                        + " VALUES (10, '6222010', 'Main', '6222010', 100, '0', 'basic', 'normal', 1, 30), (11, '6222011', 'Centre', '6222011', 100, '1', 'normal', 'closed', 1, 30)",
                "sql INSERT INTO t_bd_currencybank (pkid, fid, fbasedataid) VALUES (7, 10, 1), (8, 10, 2)",
                "sql INSERT INTO t_am_strategy (id, number, name, currency, isinnerstrategy) VALUES (30, 'S30', 'Outer', 1, FALSE), (31, 'S31', 'Inner', 1, TRUE)",
                "sql INSERT INTO t_ifm_inneracct (id, number, name, acctstatus, mgrstratg) VALUES (70, 'IA70', 'Inner one', 'normal', 31)",
                "sql INSERT INTO t_am_accopenbill (id, billno, billstatus, bankaccountnumber, applytime, createtime) VALUES (60, 'OA60', 'R', '6222010', '2026-03-01', '2026-03-01 10:00:00'),"
                        + " (61, 'OA61', 'H', '', '2026-03-03', '2026-03-03 10:00:00'), (62, 'OA62', 'R', '6222099', '2026-03-02', '2026-03-02 10:00:00')",
                "sql INSERT INTO t_am_accopenbill_muiticurrency (pkid, fid, fbasedataid) VALUES (1, 61, 1), (2, 61, 2)",
                "sql INSERT INTO t_am_changeapply_config (id, billno, showfields) VALUES (1, 'CFG1', 'acctstyle,currency,manager,opendate,nooperbeireason')");
    }

    @Test
    void newOpeningApplicationTakesTheUserAndTheLastCurrenciesAndHandlingRequiresTheAccount() throws Exception {
        // Opens a new application from the list and closes it, then opens application 61, whose
        // status is H, so the form reports which fields must be filled while it is being handled.
        String out = run("list am_accopenbill", "click new", "close", "form am_accopenbill 61", "show billstatus");
        // The applier and manager are the logged-in user 1. The currencies come from application
        // 61, the newest, and the first of them, CNY, becomes the default and managing currency.
        assertTrue(out.contains("open am_accopenbill ADDNEW, MainNewTabPage\napplier = Alice (1)\nmanager = Alice (1)\n"
                + "muiticurrency = Renminbi (1), US dollar (2)\ndefaultcurrency = Renminbi (1)\nmanagecurrency = Renminbi (1)\n"), out);
        assertTrue(out.contains("must input: opendate, manager, bankaccountnumber, acctname"), out);
    }

    @Test
    void listShowsTheAccountOfACompletedApplicationOnly() throws Exception {
        // Clicks showacct on each application, giving one outcome per case. Handling 61 fails the
        // status check. Complete 62 passes it, but its account 6222099 has no row in
        // t_bd_accountbanks. Complete 60 opens account 10, whose number matches.
        String out = run("list am_accopenbill", "show billno", "select 61", "click showacct", "select 62", "click showacct", "select 60", "click showacct");
        assertTrue(out.contains("[0] 61, billno: OA61\n  [1] 62, billno: OA62\n  [2] 60, billno: OA60\n"), out);
        assertTrue(out.contains("operation showacct failed: 只有完成状态的开户申请才能查看银行账户信息。"), out);
        assertTrue(out.contains("operation showacct: success [62]\nerror: 银行账号【6222099】不存在。"), out);
        assertTrue(out.contains("operation showacct: success [60]\nopen am_accountbank EDIT 10, MainNewTabPage"), out);
    }

    @Test
    void changeApplicationOffersTheAccountsFieldsAndTakesAfterValuesThroughThePickerOrTheDialog() throws Exception {
        // The accountbank=[10,11] parameter gives one entryentity2 row per account. Row 0 changes
        // acctstyle through the dialog, answered by the return line. Row 1 changes manager through
        // the user picker, choosing user 2. Row 2 changes currency to USD alone.
        String out = run("form am_changeapply accountbank=[10,11]", "show",
                "set e_changefield[0] acctstyle", "click e_afterchange", "return \"temp\"",
                "set e_changefield[1] manager", "click e_afterchange", "set e_basedata[1] 2",
                "set e_changefield[2] currency", "click e_afterchange", "set e_currency[2] 2", "show entryentity");
        assertTrue(out.contains("entryentity2[0]: e_accountbank=Main (10)\n  entryentity2[1]: e_accountbank=Centre (11)\n"), out);
        // Every field listed in the configuration's showfields must be offered along with its
        // display name.
        for (String item : new String[]{"acctstyle \"账户性质\"", "currency \"币别\"", "manager \"账户管理人\"", "opendate \"开户日期\"", "nooperbeireason \"未开通银企互联原因\""}) {
            assertTrue(out.contains(item), out);
        }
        // A combo field opens the am_changeapply_cdv dialog modally. It passes the before value as
        // defaultValue and the combo items as key:name pairs.
        assertTrue(out.contains("e_beforechange[0] = basic\n> click e_afterchange\nopen am_changeapply_cdv ADDNEW, Modal, defaultValue=basic, propType=COM_BOX_PROP,"
                + " comBoxValue=basic:基本存款账户,normal:一般存款账户,"), out);
        assertTrue(out.contains("e_afterchange=temp, e_afterchangename=临时存款账户"), out);
        assertTrue(out.contains("e_beforechange[1] = Alice\n> click e_afterchange\nf7 e_basedata: bos_user\n  Alice (1)\n  Bob (2)\n"), out);
        assertTrue(out.contains("e_afterchange[1] = Bob\n"), out);
        assertTrue(out.contains("e_beforechange[2] = Renminbi；US dollar\n"), out);
        // Account 10 holds CNY and USD, so an after value of USD alone would drop a currency. The
        // form shows a tip and clears the after value.
        assertTrue(out.contains("e_afterchange[2] = US dollar\ntip: 只能增加币别，不能减少币别\ne_afterchange[2] = \n"), out);
    }

    @Test
    void changeApplicationOpensWithoutAccountsAndOffersEachAccountsBankInterfaces() throws Exception {
        // Narrows the configuration to acctstyle and bankinterface and gives accounts 10 and 12
        // banks with one interface each. It first opens the form with no accounts, to show that it
        // opens without an error.
        String out = run("sql UPDATE t_am_changeapply_config SET showfields = 'acctstyle,bankinterface'",
                "sql INSERT INTO t_bd_finorginfo (id, number, name) VALUES (500, 'B500', 'City bank'), (501, 'B501', 'Harbour bank')",
                "sql INSERT INTO t_bei_banklogin (id, number, name, bank) VALUES (1, 'V1', 'Front v1', 500), (2, 'V2', 'Front v2', 501)",
                "sql INSERT INTO t_bd_accountbanks (id, number, name, company, finorgtype, bank) VALUES (12, '6222012', 'Second', 100, '0', 501)",
                "sql UPDATE t_bd_accountbanks SET bank = 500 WHERE id = 10",
                "form am_changeapply", "show", "close",
                "form am_changeapply accountbank=[10]", "set e_changefield[0] bankinterface", "click e_afterchange", "close", "close",
                "form am_changeapply accountbank=[12]", "set e_changefield[0] bankinterface", "click e_afterchange");
        assertTrue(out.contains("acctstyle \"账户性质\"") && !out.contains("error"), out);
        // Each account's interface choices are those of its own bank: V1 for bank 500 on account
        // 10, and V2 for bank 501 on account 12.
        assertTrue(out.contains("comBoxValue=V1:Front v1  V1, callback") && out.contains("comBoxValue=V2:Front v2  V2, callback"), out);
    }

    @Test
    void settlementCentreAccountsChangeOffersNoBankFields() throws Exception {
        // Account 11 has finorgtype '1', so its field list keeps acctstyle and manager. It leaves
        // out currency and nooperbeireason, even though the configuration names them.
        String out = run("form am_changeapply accountbank=[11]", "show");
        assertTrue(out.contains("acctstyle \"账户性质\"") && out.contains("manager \"账户管理人\""), out);
        assertFalse(out.contains("nooperbeireason") || out.contains("currency \""), out);
    }

    @Test
    void strategyFlagsGiveItsStrategyNamesAndItsListsShowItsOpenAccounts() throws Exception {
        // Sets two flags on a new strategy and opens a new inner strategy from its list. It then
        // opens strategy 30 and follows the first bank account number link in its account list.
        String out = run("form am_strategy", "set isoverstrgy true", "set islimitstrgy true", "close",
                "list am_innerstrategy", "show", "click new", "close", "form am_strategy 30", "show number", "link bankaccountnumber 0");
        assertTrue(out.contains("open am_strategy ADDNEW, MainNewTabPage\ncurrency = Renminbi (1)\n"), out);
        // Each flag adds its label to openstrgy and its code to involstrgy, which keeps a leading
        // and trailing comma. The first flag gives ",1,", and adding the second gives ",1,2,".
        assertTrue(out.contains("openstrgy = 透支\ninvolstrgy = ,1,\n> set islimitstrgy true\nislimitstrgy = true\nopenstrgy = 透支,限额\ninvolstrgy = ,1,2,\n"), out);
        // The inner strategy list holds only strategy 31, the one whose isinnerstrategy is true.
        assertTrue(out.contains("\n  [0] 31, number: S31, name: Inner\n>"), out);
        assertTrue(out.contains("currency = Renminbi (1)\nisinnerstrategy = true\n"), out);
        // Strategy 30 lists only account 10. Account 11 also belongs to strategy 30 but is closed.
        // The inner account list is empty because inner account 70 belongs to strategy 31.
        assertTrue(out.contains("bankaccbilllistap:\n  [0] 10, bankaccountnumber: 6222010, company.name: Head office, acctstatus: normal\n  inneraccbilllistap:\n"), out);
        // An existing strategy cannot change its number or currency.
        assertTrue(out.contains("disabled: number, currency"), out);
        assertTrue(out.contains("open bd_accountbanks VIEW 10, MainNewTabPage"), out);
    }
}
