/*
 * Drives the restricted funds bill, its list and the restricted use form through Screens, checking
 * the transcript and the stored rows. Before every test, seed empties the database with
 * Screens.fresh and logs in as user 1 of company 100. It stores account 10 with CNY and USD, and
 * five bills. Businesstype '1' adds a restriction, and '2' lifts part of the bill named in
 * srcbillno. Status C is audited and A is saved. The tests check which pushes (lifts) are refused,
 * what a pushed lift holds, and that auditing it lowers its source's amount left.
 */
package kd.tmc.am.formplugin.restrictedfunds;

import static kd.tmc.am.formplugin.Screens.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.Screens;

/** The restricted funds screens driven as a user does, through the shell's form commands. */
class RestrictedFundsScreensTest {

    /** Account 10 in CNY and USD; restriction RF001 (700 of 1000 left) with an audited lift RF002 and a pending lift RF003;
     *  RF004 still saved, RF005 audited with nothing left. */
    @BeforeEach
    void seed() throws Exception {
        // RF001 has 700 of 1000 left after the audited lift RF002 of 300. The saved lift RF003 of
        // 100 blocks new lifts of RF001 until a test marks it audited.
        Screens.fresh("user 1 100",
                "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll) VALUES (100, 'C01', 'Head office', '1', TRUE)",
                "sql INSERT INTO t_bd_currency (id, number, name, enable, status) VALUES (1, 'CNY', 'Renminbi', '1', 'C'), (2, 'USD', 'US dollar', '1', 'C'), (3, 'EUR', 'Euro', '1', 'C')",
                "sql INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, company, acctstatus) VALUES (10, '6222010', '6222010', 100, 'normal')",
                "sql INSERT INTO t_bd_currencybank (pkid, fid, fbasedataid) VALUES (7, 10, 1), (8, 10, 2)",
                "sql INSERT INTO t_am_restrictedfundsmanager (id, billno, billstatus, businesstype, srcbillno, bankacct, currency, restrictedamt, unrestrictedamt, thistimeunblockamt, liftdate, auditdate) VALUES "
                        + "(1, 'RF001', 'C', '1', '', 10, 1, 1000, 700, 0, NULL, '2026-01-10 09:00:00'), "
                        + "(2, 'RF002', 'C', '2', 'RF001', 10, 1, 1000, 0, 300, '2026-02-01', '2026-02-02 09:00:00'), "
                        + "(3, 'RF003', 'A', '2', 'RF001', 10, 1, 1000, 0, 100, '2026-03-01', NULL), "
                        + "(4, 'RF004', 'A', '1', '', 10, 1, 500, 0, 0, NULL, NULL), "
                        + "(5, 'RF005', 'C', '1', '', 10, 1, 200, 0, 0, NULL, '2026-01-10 09:00:00')");
    }

    @Test
    void currencyWaitsForTheAccountAndALoadedBillListsItsLiftsButRefusesASecondPendingLift() throws Exception {
        // Asks for the currency picker before and after choosing account 10, then opens RF001 and
        // pushes it while RF003 is still pending.
        String out = run("form am_restrictedfundsmanager", "f7 currency", "set bankacct 10", "f7 currency", "close",
                "form am_restrictedfundsmanager 1", "show entryentity", "click push");
        assertTrue(out.contains("error: 请先选择【账户编号】。\nf7 currency cancelled"), out);
        // The picker offers only account 10's currencies, CNY and USD, even though EUR is also
        // enabled.
        assertTrue(out.contains("f7 currency: bd_currency where id in [1, 2]\n  Renminbi (1)\n  US dollar (2)\n>"), out);
        // RF001's lift list shows only the audited RF002, not the pending RF003.
        assertTrue(out.contains("entryentity[0]: liftedbillno=RF002, liftedbusinesstype=2, lifteddate=2026-02-01, liftedcurrency=Renminbi, liftedamt=300\n  hidden"), out);
        assertTrue(out.contains("error: 存在未审核的下游单据，解除受限失败。\noperation push cancelled"), out);
    }

    @Test
    void listPushAndCopyAreRefusedByTheSelectionTypeStatusAndAmountLeft() throws Exception {
        // Each selection meets one refusal in turn: two rows selected, RF001 with a pending lift,
        // the lift RF002 (for both push and copy), saved RF004, and RF005 with nothing left. After
        // RF003 is marked audited, RF001 pushes, and RF004 is opened.
        String out = run("list am_restrictedfundsmanager", "select 1,5", "click push", "select 1", "click push", "select 2", "click push", "click copy",
                "select 4", "click push", "select 5", "click push", "sql UPDATE t_am_restrictedfundsmanager SET billstatus = 'C' WHERE id = 3",
                "select 1", "click push", "form am_restrictedfundsmanager 4");
        assertTrue(out.contains("> click push\nerror: 只能选中一行记录进行操作。"), out);
        assertTrue(out.contains("> select 1\n> click push\nerror: 该受限金额有解除受限操作未完成，请完成后再操作。"), out);
        assertTrue(out.contains("> select 2\n> click push\nerror: 只有增加受限单据才允许下推。"), out);
        assertTrue(out.contains("> click copy\nerror: 解除受限单据不允许复制。"), out);
        assertTrue(out.contains("> select 4\n> click push\nerror: 只有已审核的增加受限单据才允许下推。"), out);
        assertTrue(out.contains("> select 5\n> click push\nerror: 只能操作当前可解除受限金额大于零的记录。"), out);
        assertTrue(out.contains("operation push: success [1]\nopen am_restrictedfundsmanager ADDNEW"), out);
        // a saved bill shows its whole restricted amount as not yet lifted
        assertTrue(out.contains("open am_restrictedfundsmanager EDIT 4, MainNewTabPage\nunrestrictedamt = 500"), out);
    }

    @Test
    void aPushFromTheFormOpensTheLiftOfTheRestThatSavedAndAuditedLowersTheSource() throws Exception {
        // With RF003 audited, RF001 has no pending lift, so pushing it opens a lift of the 700
        // left. The lift is saved and then audited with the op command.
        String out = run("sql UPDATE t_am_restrictedfundsmanager SET billstatus = 'C' WHERE id = 3", "form am_restrictedfundsmanager 1", "click push",
                "show businesstype srcbillno thistimeunblockamt", "click save");
        assertTrue(out.contains("\n  businesstype: 2\n  srcbillno: RF001\n  thistimeunblockamt: 700\n"), out);
        // The lift's id is assigned on save, so it is found by its source number and saved status.
        String lift = Screens.query("SELECT id FROM t_am_restrictedfundsmanager WHERE srcbillno = 'RF001' AND billstatus = 'A'");
        run("op am_restrictedfundsmanager audit " + lift);
        // After the audit, RF001's amount left drops from 700 to 0.
        assertEquals("0", Screens.query("SELECT CAST(unrestrictedamt AS INT) FROM t_am_restrictedfundsmanager WHERE id = 1"));
    }

    @Test
    void restrictedUseFormOffersAndSavesOnlyUsagesNoOtherEnabledRecordHolds() throws Exception {
        // Usage 1 is held by enabled record 11 and usage 3 by disabled record 12, so a new record
        // is offered usages 2 and 3. Saving with usage 1 is refused, and saving with usage 3
        // succeeds.
        String out = run("sql INSERT INTO t_tda_fundusage (id, number, name) VALUES (1, 'U01', 'Deposit'), (2, 'U02', 'Guarantee'), (3, 'U03', 'Frozen')",
                "sql INSERT INTO t_tda_positionaccset (id, number, usage, enable) VALUES (11, 'P11', 1, '1'), (12, 'P12', 3, '0')",
                "form am_restrictedfundusage", "f7 usage", "set usage 1", "click save", "set usage 3", "click save", "close",
                "form am_restrictedfundusage 11", "f7 usage", "click save");
        // Only usages held by enabled records are excluded, so Frozen stays available despite
        // record 12.
        assertTrue(out.contains("f7 usage: tda_fundusage where number not in [U01]\n  Guarantee (2)\n  Frozen (3)\n>"), out);
        assertTrue(out.contains("error: 当前资金用途已不可选，请重新选择。\noperation save cancelled"), out);
        assertTrue(out.contains("usage = Frozen (3)\n> click save\noperation save: success"), out);
        // the record that holds a usage may keep it; the new record now holds U03
        assertTrue(out.contains("f7 usage: tda_fundusage where number not in [U03]\n  Deposit (1)\n  Guarantee (2)\n>"), out);
        // Record 11 still saves with the usage it already holds.
        assertTrue(out.endsWith("operation save: success [11]\n"), out);
    }
}
