/*
 * Drives the held goods screens through Screens and checks the printed transcript: the good
 * manager form, the property dialog, and the goods info form with its fee rows. Before every test,
 * seed empties the database with Screens.fresh and logs in as user 1 of company 100. It loads good
 * 60 with two account links, three usage bills (two of them audited), the company's base currency
 * and exchange table, and two fee schemes. Assertions compare exact substrings, so message texts
 * and field order matter.
 */
package kd.tmc.am.formplugin.goods;

import static kd.tmc.am.formplugin.Screens.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.Screens;

/** The held goods screens driven as a user does, through the shell's form commands. */
class HeldGoodsScreensTest {

    /** Good 60 tied to account 10 (once by number, once by id), used by audited bills 70 and 72 and the saved bill 74;
     *  company 100 keeps CNY under exchange table 5; fee schemes 31 (ratio) and 32 (fixed). */
    @BeforeEach
    void seed() throws Exception {
        // Good 60 links account 10 twice: once by number with an empty billid, and once with
        // billid 10. Both billinfo links must open the same account.
        Screens.fresh("user 1 100",
                "sql INSERT INTO t_org_org (id, number, name, enable, fisbankroll) VALUES (100, 'C01', 'Head office', '1', TRUE)",
                "sql INSERT INTO t_sec_user (id, number, name) VALUES (1, 'U1', 'Alice'), (2, 'U2', 'Bob')",
                "sql INSERT INTO t_bd_currency (id, number, name) VALUES (1, 'CNY', 'Renminbi')",
                "sql INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, company, acctstatus) VALUES (10, '6222010', '6222010', 100, 'normal')",
                "sql INSERT INTO t_am_inventorygoodmanager (id, number, goodsname, status, goodstatus, adoptionstatus, adopter) VALUES (60, 'G-060', 'Seal', 'C', 'A', FALSE, 0)",
                "sql INSERT INTO t_am_inventorygoodmanager_entryentity (id, fid, seq, associatedtype, billinfo, billid) VALUES (61, 60, 1, 'A', '6222010', ''), (62, 60, 2, 'A', '6222010', '10')",
                "sql INSERT INTO t_am_holdgoods_use (id, billno, status, businesstype, businessdate, auditdate) VALUES "
                        + "(70, 'HU70', 'C', 'adoption', '2026-02-01', '2026-02-01 10:00:00'), (72, 'HU72', 'C', 'return', '2026-01-15', '2026-01-15 10:00:00'), (74, 'HU74', 'A', 'loss', '2026-03-01', NULL)",
                "sql INSERT INTO t_am_holdgoods_use_entryentity (id, fid, seq, inventorygood) VALUES (71, 70, 1, 60), (73, 72, 1, 60), (75, 74, 1, 60)",
                "sql INSERT INTO t_bd_exratetable (id, number, name) VALUES (5, 'ER01', 'Daily rates')",
                "sql INSERT INTO t_cas_cashmgtinit (id, org, standardcurrency, exratetable) VALUES (1, 100, 1, 5)",
                "sql INSERT INTO t_fbp_feetype (id, number, name) VALUES (21, 'F01', 'Custody fee'), (22, 'F02', 'Service fee')",
                "sql INSERT INTO t_fbp_feescheme (id, number, name, feetype, feecaltype, amountrate, handsettle) VALUES "
                        + "(31, 'S01', 'Custody 0.5%', 21, 'ratio', 0.005, FALSE), (32, 'S02', 'Service 200', 22, 'fixed', 200, TRUE)");
    }

    @Test
    void goodListsItsAuditedUsesOpensItsBillsAndAnActionOpensTheUsageBillForIt() throws Exception {
        String out = run("form am_inventorygoodmanager 60", "show useentryentity", "link billinfo 0", "close", "link billinfo 1", "close", "click adoption");
        // Only the audited bills 70 and 72 appear, and 72, dated earlier, comes before 70. Saved
        // bill 74 has no audit date and is left out.
        assertTrue(out.contains("  useentryentity[0]: usebill=72\n  useentryentity[1]: usebill=70\n  hidden"), out);
        assertTrue(out.contains("> link billinfo 0\nopen am_accountbank VIEW 10, MainNewTabPage") && out.contains("> link billinfo 1\nopen am_accountbank VIEW 10, MainNewTabPage"), out);
        // The adoption action opens a new usage bill, passing the good's id and the business type.
        assertTrue(out.contains("operation adoption: success [60]\nopen am_holdgoods_use ADDNEW, MainNewTabPage, selectedIdList=[60], businessType=adoption, callback selectedBill"), out);
    }

    @Test
    void propertyDialogReturnsTheChosenPropertysNewValueAndItsText() throws Exception {
        // Each dialog gets propertyType, naming the property to change, and curIndex, naming the
        // caller's row; curIndex comes back unchanged in the returned map. The last dialog clicks
        // billinfo both before and after setting associatedtype.
        String out = run("form am_holdsgoodpropertyset propertyType=keeper curIndex=0", "set keeper 2", "click btnok",
                "form am_holdsgoodpropertyset propertyType=permission curIndex=1", "set permission ,1,3,", "click btnok",
                "form am_holdsgoodpropertyset propertyType=enddate curIndex=2", "set enddate 2026-12-31", "click btnok",
                "form am_holdsgoodpropertyset propertyType=associatedtype curIndex=3 orgId=100", "click billinfo", "set associatedtype A", "click billinfo");
        assertTrue(out.contains("propertytype = keeper\n"), out);
        assertTrue(out.contains("returned {keeper=Bob (2), curIndex=0, afterchange=Bob}"), out);
        // The permission value ",1,3," comes back as is, with the names of its codes joined as the
        // display text.
        assertTrue(out.contains("returned {permission=,1,3,, curIndex=1, afterchange=查看,编辑}"), out);
        assertTrue(out.contains("returned {enddate=2026-12-31, curIndex=2, afterchange=2026-12-31}"), out);
        // the bill picker needs the bill type first
        assertTrue(out.contains("> click billinfo\nerror: 关联单据类型不能为空。"), out);
        // Once associatedtype is set, the bill picker opens floating, with the type and orgId.
        assertTrue(out.contains("open am_billselect ADDNEW, Floating, associatedtype=A, orgId=100, callback selectedBillPost"), out);
    }

    @Test
    void feeRowTakesTheBaseCurrencyAndItsSchemeLocksTheRateOrTheAmount() throws Exception {
        // Setting the org gives each fee row the company's base currency. Row 0 gets ratio scheme
        // 31 and row 1 gets fixed scheme 32. The bill is then saved and reopened as id 1000000.
        String out = run("form am_holdgoodsinfos", "set org 100", "set feescheme[0] 31", "set feescheme[1] 32", "show feedetail",
                "click save", "close", "form am_holdgoodsinfos 1000000", "show feedetail");
        // Choosing a scheme fills the row's currency, the scheme itself, its fee type and the
        // settle flag.
        assertTrue(out.contains("> set feescheme[0] 31\nfeecurrency[0] = Renminbi (1)\nfeescheme[0] = Custody 0.5% (31)\nfeetype[0] = Custody fee (21)\nfeeissettle[0] = true\n"), out);
        assertTrue(out.contains("feedetail[0]: feescheme=Custody 0.5% (31), feetype=Custody fee (21), feerate=0.005, feecurrency=Renminbi (1), feeissettle=true\n"), out);
        // The fixed scheme fills feeamt with its amount of 200, where the ratio scheme filled
        // feerate.
        assertTrue(out.contains("feedetail[1]: feescheme=Service 200 (32), feetype=Service fee (22), feeamt=200, feecurrency=Renminbi (1)\n"), out);
        // Before saving, the fee type and rate are locked on both rows.
        assertTrue(out.contains("disabled: feetype[0], feerate[0], feetype[1], feerate[1]\n"), out);
        // reloaded from its fee details: a ratio scheme locks the rate, a fixed one the amount; the fee currency is the bill's, so no rate to type
        assertTrue(out.contains("am_holdgoodsinfos EDIT 1000000"), out);
        assertTrue(out.endsWith("feesource items: hand \"手工\", batchinput \"批量录入\", linkgen \"关联生成\", bizpatch \"补录\"\n  hidden: \n"
                + "  disabled: feetype[0], feeissettle[0], feerate[0], feetype[1], feeissettle[1], feeamt[1], excrate[0], excrate[1]\n  must input: \n"), out);
    }
}
