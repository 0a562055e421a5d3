/*
 * Tests the am_changeapply bill end to end: each case builds bills, their account rows and their
 * change rows with SQL, then runs operations. Submit and unsubmit move the listed accounts between
 * changing and normal. Audit writes each change into each account, or sends bills on inner
 * accounts to an inner-account acceptance record. The validation messages of save and submit are
 * checked. A static row counter supplies the entry ids for all bills built within a test.
 */
package kd.tmc.am.opplugin.changeapply;

import static kd.tmc.am.opplugin.Seed.errors;
import static kd.tmc.am.opplugin.Seed.op;
import static kd.tmc.am.opplugin.Seed.query;
import static kd.tmc.am.opplugin.Seed.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.am.opplugin.Seed;

class ChangeApplyTest {

    /**
     * Entity key of the change bill.
     */
    private static final String BILL = "am_changeapply";

    /**
     * One id sequence shared by both entry tables. It is reset in seed(), so within a test the ids
     * run 1, 2, 3… across every bill() call.
     */
    private static int row;

    @BeforeEach
    void seed() {
        Seed.base();
        row = 1;
    }

    /** A change bill on the accounts with change rows "field=after" (a basedata row "field=type:id"). */
    private static void bill(long id, long[] accounts, String... changes) {
        // The bill header is created in status A, with the first account as its main account and
        // company 100.
        sql("INSERT INTO t_am_changeapply (id, billno, billstatus, accountbank, company) VALUES (" + id + ", 'CA" + id + "', 'A', " + accounts[0] + ", 100)");
        for (long acct : accounts) {
            // Account rows take the next ids. For example, bill(80, {10, 11}, …) as the first call
            // gives them ids 1 and 2.
            sql("INSERT INTO t_am_changeapply_entryentity2 (id, fid, seq, e_accountbank) VALUES (" + row++ + ", " + id + ", 1, " + acct + ")");
        }
        for (String change : changes) {
            // Only the first two parts of the split are used. A change such as "comment=new" gives
            // field comment and after-value "new".
            String[] fv = change.split("=");
            // Given "openorg=bos_org:200", the after-value stays "bos_org:200", the basedata type
            // becomes bos_org and the basedata id becomes 200. Without a colon, the type is empty
            // and the id is 0.
            String[] base = fv[1].contains(":") ? fv[1].split(":") : new String[]{"", "0"};
            sql("INSERT INTO t_am_changeapply_entryentity (id, fid, seq, e_changefield, e_afterchange, e_basedatatype, e_basedata) VALUES ("
                    + row++ + ", " + id + ", 1, '" + fv[0] + "', '" + fv[1] + "', '" + base[0] + "', " + base[1] + ")");
        }
    }

    private static String acct(long id, String field) {
        return query("SELECT " + field + " FROM t_bd_accountbanks WHERE id = " + id, String.class);
    }

    @Test
    void submitSetsTheAccountsChangingAndUnsubmitSetsThemBack() {
        bill(80, new long[]{10, 11}, "comment=new");
        // Save runs before submit; the loop message names the step that failed.
        for (String key : new String[]{"save", "submit"}) {
            assertTrue(op(key, BILL, new Object[]{80L}).isSuccess(), key);
        }
        assertEquals("changing", acct(10, "acctstatus"));
        assertEquals("changing", acct(11, "acctstatus"));
        assertTrue(op("unsubmit", BILL, new Object[]{80L}).isSuccess());
        assertEquals("normal", acct(10, "acctstatus"));
        assertEquals("normal", acct(11, "acctstatus"));
        // Unsubmit also returns the bill itself to status A.
        assertEquals("A", query("SELECT billstatus FROM t_am_changeapply WHERE id = 80", String.class));
    }

    @Test
    void auditWritesEveryChangeIntoEveryAccountThroughTheAccountSave() {
        sql("INSERT INTO t_bas_appparameter (id, app, org, name, value) VALUES (1, 'am', 100, 'AM003', 'true')");
        // Accounts 10 and 11 take entry ids 1 and 2, and the four changes take ids 3 to 6. That
        // makes the currency change entry id 6.
        bill(80, new long[]{10, 11}, "acctname=Settlement", "openorg=bos_org:200", "closedatef=2030-12-31", "currency=Renminbi,US dollar");
        // The currency values of change row 6 are CNY and USD.
        sql("INSERT INTO t_am_changeapply_entryentity_e_currency (pkid, fid, fbasedataid) VALUES (1, 6, 1), (2, 6, 2)");
        assertTrue(op("submit", BILL, new Object[]{80L}).isSuccess());
        OperationResult result = op("audit", BILL, new Object[]{80L});
        assertTrue(result.isSuccess(), errors(result) + result.getMessage());
        for (long id : new long[]{10, 11}) {
            // Both accounts come back normal, carrying the new name, organisation 200, close date
            // and joined currency names.
            assertEquals("normal|Settlement|200|2030-12-31|Renminbi,US dollar",
                    query("SELECT CONCAT_WS('|', acctstatus, acctname, openorg, CAST(closedatef AS DATE), currencyname) FROM t_bd_accountbanks WHERE id = " + id, String.class));
        }
        assertEquals("C", query("SELECT billstatus FROM t_am_changeapply WHERE id = 80", String.class));
    }

    @Test
    void auditOfInnerAccountBillsPushesEachOnceAndLeavesABankAccountBillAudited() {
        // A second inner account, 701, and account 13 at settlement centre 501 give bill 82 two
        // inner accounts.
        sql("INSERT INTO t_ifm_inneracct (id, number, name, acctstatus, finorg) VALUES (701, 'IA701', 'Inner 13', 'normal', 501)",
                "INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, acctname, company, bank, finorgtype, acctstatus, defaultcurrency, inneracct) VALUES (13, '6222013', '6222013', 'Inner 2', 100, 501, '1', 'normal', 1, 701)");
        bill(80, new long[]{10}, "comment=Main");
        bill(81, new long[]{12}, "comment=For settlement");
        bill(82, new long[]{12, 13}, "comment=Both");
        assertTrue(op("submit", BILL, new Object[]{80L, 81L, 82L}).isSuccess());
        assertTrue(op("audit", BILL, new Object[]{80L, 81L, 82L}).isSuccess());
        // Bill 80 is on a bank account and ends audited (C). Bills 81 and 82 are on inner accounts
        // and end in H.
        assertEquals("C,H,H", query("SELECT LISTAGG(billstatus) WITHIN GROUP (ORDER BY id) FROM t_am_changeapply", String.class));
        assertEquals("changing", query("SELECT acctstatus FROM t_ifm_inneracct WHERE id = 700", String.class));
        // Bill 82 lists two inner accounts but yields one acceptance row, so each bill is pushed
        // once.
        assertEquals("81,82", query("SELECT LISTAGG(sourceid) WITHIN GROUP (ORDER BY sourceid) FROM t_ifm_inneracctaccept", String.class));
        // scorg 200 is the organisation of settlement centre 501.
        assertEquals("change|wait|200|12|Inner", query("SELECT CONCAT_WS('|', businesstype, businessstatus, scorg, accountbank, acctname) FROM t_ifm_inneracctaccept WHERE sourceid = 81", String.class));
        // Account 12 stays changing after the push, waiting on the inner-account side.
        assertEquals("changing", acct(12, "acctstatus"));
    }

    @Test
    void auditSwitchingTheInterfaceOrOnlineBankOffClearsTheirFunctions() {
        sql("INSERT INTO t_bei_banklogin (id, number, name, bank) VALUES (1, 'V1', 'Front v1', 500)",
                "UPDATE t_bd_accountbanks SET issetbankinterface = TRUE, bankinterface = 'V1', bebankfunc = 'query,pay', isopenbank = TRUE, bankfunc = 'query', netbank = 'NB' WHERE id IN (10, 11)");
        bill(82, new long[]{10}, "issetbankinterface=false");
        bill(83, new long[]{11}, "bebankfunc=query", "isopenbank=false", "accttype=in");
        // Both bills are audited directly from status A, without a submit.
        OperationResult result = op("audit", BILL, new Object[]{82L, 83L});
        assertTrue(result.isSuccess(), errors(result) + result.getMessage());
        // Turning the interface off empties bebankfunc, but the online-bank function stays.
        assertEquals("FALSE||query", query("SELECT CONCAT_WS('|', issetbankinterface, bebankfunc, bankfunc) FROM t_bd_accountbanks WHERE id = 10", String.class));
        // Turning online banking off empties bankfunc and netbank, while the other changes of the
        // same bill still apply.
        assertEquals("query|FALSE|||in", query("SELECT CONCAT_WS('|', bebankfunc, isopenbank, COALESCE(bankfunc, ''), COALESCE(netbank, ''), accttype) FROM t_bd_accountbanks WHERE id = 11", String.class));
    }

    @Test
    void saveAndSubmitRefuseEmptyDuplicateAndUnopenedInterfaceChanges() {
        // Bill 84 has no change rows, bill 85 changes comment twice, and bill 86 turns the
        // interface on without an interface or function. Bill 87 mixes account 10 at bank 500 with
        // account 12 at settlement centre 501.
        bill(84, new long[]{10});
        bill(85, new long[]{10}, "comment=a", "comment=b");
        bill(86, new long[]{10}, "issetbankinterface=true");
        bill(87, new long[]{10, 12}, "bankinterface=V1", "bankfunc=query");
        assertTrue(errors(op("submit", BILL, new Object[]{84L})).contains("变更申请信息为空不允许提交"));
        // The three bills are saved together, so every message comes back in one result.
        String messages = errors(op("save", BILL, new Object[]{85L, 86L, 87L}));
        for (String text : new String[]{"变更的属性不能重复", "需选择银企接口", "需选择银企功能", "开户行必须同行", "无需变更银企接口", "无需变更网上银行功能"}) {
            assertTrue(messages.contains(text), messages);
        }
    }

    @Test
    void aPendingBillBlocksAChangeOfEveryAccountOnIt() {
        sql("INSERT INTO t_bas_appparameter (id, app, org, name, value) VALUES (1, 'am', 100, 'AM003', 'true')");
        // Bill 88 is left in status A, which is enough to count as pending for both of its
        // accounts.
        bill(88, new long[]{10, 11}, "comment=new");
        assertTrue(errors(op("change", "am_accountbank", new Object[]{11L})).contains("该账户已存在在途变更单据"));
    }
}
