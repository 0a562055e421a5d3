/*
 * Exercises the account operations of am_accountbank and the strategy save end to end against the
 * seeded database. Each case starts from Seed.base(), adds the rows it needs with SQL, and then
 * runs an operation. It checks the outcome in three places: the stored columns, the messages the
 * result returns, and the rows written to t_standin_call. Row counts in that call table stand for
 * outside calls such as account sync, company change and cash downloads. Several cases run
 * operations in sequence and depend on the state the earlier steps leave behind.
 */
package kd.tmc.am.opplugin.bankacct;

import static kd.tmc.am.opplugin.Seed.errors;
import static kd.tmc.am.opplugin.Seed.op;
import static kd.tmc.am.opplugin.Seed.query;
import static kd.tmc.am.opplugin.Seed.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.am.opplugin.Seed;

class BankAccountOperationsTest {

    /**
     * Entity key used for every account operation and for the loads below.
     */
    private static final String ACCT = "am_accountbank";

    /**
     * Runs before each case, so no case sees rows or calls from another.
     */
    @BeforeEach
    void seed() {
        Seed.base();
    }

    /**
     * Reads acctstatus (normal, freeze, closed…), which is a different column from status, where
     * 'C' marks an audited record.
     */
    private static String status(long id) {
        return query("SELECT acctstatus FROM t_bd_accountbanks WHERE id = " + id, String.class);
    }

    private static long calls(String method) {
        // The argument is used as a LIKE pattern, so wildcards in it widen the match. COUNT always
        // returns one row, so the unboxing never meets null.
        return query("SELECT COUNT(*) FROM t_standin_call WHERE method LIKE '" + method + "'", Long.class);
    }

    @Test
    void saveFillsDerivedFieldsAndSyncsOnlyAccountsWithTheBankInterface() {
        sql("INSERT INTO t_bei_banklogin (id, number, name, bank) VALUES (1, 'V1', 'Front v1', 500)");
        // Loads full objects so the interface fields set next reach the save; executing by ids
        // would reload the stored values instead.
        DynamicObject[] accts = BusinessDataServiceHelper.load(new Object[]{10L, 11L}, BusinessDataServiceHelper.newDynamicObject(ACCT).getDataEntityType());
        accts[0].set("issetbankinterface", true);
        accts[0].set("bankinterface", "V1");
        OperationResult result = OperationServiceHelper.executeOperate("save", ACCT, accts, OperateOption.create());
        assertTrue(result.isSuccess(), errors(result));
        // Account 11 holds currencies 1 and 2, so the save joins their names in that order and
        // marks it as multi-currency.
        assertEquals("Renminbi,US dollar", query("SELECT currencyname FROM t_bd_accountbanks WHERE id = 11", String.class));
        assertTrue(query("SELECT ismulcurrency FROM t_bd_accountbanks WHERE id = 11", Boolean.class));
        assertEquals("C", query("SELECT status FROM t_bd_accountbanks WHERE id = 10", String.class));
        // Only account 10 has the interface set, so exactly one call row exists. Its arguments are
        // account 10's bank account number and false.
        assertEquals("[6222010, false]", query("SELECT args FROM t_standin_call", String.class));
        assertEquals(1, calls("syncAccount"));
    }

    @Test
    void saveRefusesASecondBasicAccountADefaultCurrencyOutOfRangeAndAPendingDefaultPayApplication() {
        // Account 11 becomes a second basic account for company 100 beside account 10. Account 12
        // gets default currency 2, while its only currency row holds 1. Bill OA70 is a default-pay
        // opening bill in status R for the same company.
        sql("UPDATE t_bd_accountbanks SET acctstyle = 'basic' WHERE id = 11",
                "INSERT INTO t_am_accopenbill (id, billno, billstatus, bankaccountnumber, company, isdefaultpay) VALUES (70, 'OA70', 'R', '9999', 100, TRUE)",
                "UPDATE t_bd_accountbanks SET isdefaultpay = TRUE, defaultcurrency = 2 WHERE id = 12");
        String messages = errors(op("save", ACCT, new Object[]{11L, 12L}));
        assertTrue(messages.contains("基本存款账户"), messages);
        assertTrue(messages.contains("“默认币别”不在币别范围内"), messages);
        // The pending application is reported by its bill number.
        assertTrue(messages.contains("OA70"), messages);
    }

    @Test
    void importSavesNewRowsAndLogsTheRowsThatFail() {
        String json = "[{\"bankaccountnumber\": \"6222020\", \"company\": \"C01\", \"bank\": \"B500\", \"finorgtype\": \"0\", \"acctstyle\": \"normal\", \"accttype\": \"in\", \"acctstatus\": \"normal\", \"currency\": \"CNY,USD\", \"defaultcurrency\": \"CNY\"},"
                + "{\"bankaccountnumber\": \"6222021\", \"company\": \"C01\", \"bank\": \"B500\", \"finorgtype\": \"9\", \"acctstyle\": \"normal\", \"accttype\": \"in\", \"acctstatus\": \"normal\"},"
                + "{\"bankaccountnumber\": \"6222011\", \"company\": \"C01\", \"bank\": \"B500\", \"finorgtype\": \"0\", \"acctstyle\": \"normal\", \"accttype\": \"out\", \"acctstatus\": \"normal\", \"currency\": \"CNY\", \"defaultcurrency\": \"CNY\"}]";
        // Rows are numbered from 1 in the log. Row 1 is a new number and row 2 carries finorgtype
        // 9, which matches no option. Row 3 reuses account 11's number, so the overridenew import
        // updates account 11 instead of inserting a new row.
        java.util.Map<Integer, String> log = standin.Imports.run(ACCT, com.alibaba.fastjson.JSON.parseArray(json), new java.util.HashMap<>(java.util.Map.of("importtype", "overridenew")));
        assertTrue(log.get(1).startsWith("saved"), log.toString());
        assertEquals("failed: “金融机构类别”匹配不到下拉选项", log.get(2));
        assertTrue(log.get(3).startsWith("saved 11"), log.toString());
        // Row 1 had no createorg; the saved account gets 100, the id of company C01.
        assertEquals("100", query("SELECT createorg FROM t_bd_accountbanks WHERE number = '6222020'", String.class));
        assertEquals("out", query("SELECT accttype FROM t_bd_accountbanks WHERE id = 11", String.class));
    }

    @Test
    void overrideImportOfARefusedRowLeavesTheExistingAccountAsItWas() {
        // Every account is marked audited, and parameter AM003 is switched on for organisation
        // 100. The import then tries to override account 10.
        sql("UPDATE t_bd_accountbanks SET status = 'C'", "INSERT INTO t_bas_appparameter (id, app, org, name, value) VALUES (1, 'am', 100, 'AM003', 'true')");
        String json = "[{\"bankaccountnumber\": \"6222010\", \"company\": \"C01\", \"bank\": \"B500\", \"finorgtype\": \"0\", \"acctstyle\": \"basic\", \"accttype\": \"in\", \"acctstatus\": \"normal\"}]";
        java.util.Map<Integer, String> log = standin.Imports.run(ACCT, com.alibaba.fastjson.JSON.parseArray(json), new java.util.HashMap<>(java.util.Map.of("importtype", "override")));
        assertTrue(log.get(1).contains("不允许直接修改"), log.toString());
        // The refused row leaves account 10's audited status in place.
        assertEquals("C", query("SELECT status FROM t_bd_accountbanks WHERE id = 10", String.class));
    }

    @Test
    void freezeAndUnfreezeSwitchTheStatusAndRefuseWrongStatusOrInnerAccounts() {
        // The steps depend on each other: account 10 must be frozen before the second freeze is
        // refused and before the unfreeze succeeds.
        assertTrue(op("freeze", ACCT, new Object[]{10L}).isSuccess());
        assertEquals("freeze", status(10));
        assertTrue(errors(op("freeze", ACCT, new Object[]{10L})).contains("冻结状态"));
        assertTrue(errors(op("freeze", ACCT, new Object[]{12L})).contains("内部账户不能冻结"));
        // Account 11 is still normal, so unfreezing it is refused.
        assertTrue(errors(op("unfreeze", ACCT, new Object[]{11L})).contains("正常"));
        assertTrue(op("unfreeze", ACCT, new Object[]{10L}).isSuccess());
        assertEquals("normal", status(10));
    }

    @Test
    void precloseTakesOneNormalAccountWithoutPendingCloseBill() {
        assertTrue(op("preclose", ACCT, new Object[]{11L}).isSuccess());
        // Preclose takes a single account; passing two ids is refused before any account check.
        assertTrue(errors(op("preclose", ACCT, new Object[]{10L, 11L})).contains("批量"));
        // A close bill in status A on account 11, together with parameter AM002 for organisation
        // 100, makes the later preclose find a pending close bill.
        sql("INSERT INTO t_am_acctclosebill (id, billno, billstatus, accountbank) VALUES (80, 'CB80', 'A', 11)",
                "INSERT INTO t_bas_appparameter (id, app, org, name, value) VALUES (1, 'am', 100, 'AM002', 'true')");
        String messages = errors(op("preclose", ACCT, new Object[]{11L}));
        assertTrue(messages.contains("该账户已存在在途销户单据"), messages);
    }

    @Test
    void closeSetsReasonAndDateAndRefusesPendingBillsBalancesAndSettlementCentreAccounts() {
        // The close reason and date travel as operation variables; the date string carries a time,
        // so the check below casts the stored value to a date.
        OperationResult result = op("closeacct", ACCT, new Object[]{11L}, "closereason", "moved", "closedate", "2026-12-01 00:00:00");
        assertTrue(result.isSuccess(), errors(result));
        assertEquals("closed", status(11));
        assertEquals("moved", query("SELECT closereason FROM t_bd_accountbanks WHERE id = 11", String.class));
        assertEquals("2026-12-01", query("SELECT CAST(closedate AS DATE) FROM t_bd_accountbanks WHERE id = 11", String.class));
        // Payment bill P90 is pending on account 10. The journal gives account 10 an unchecked
        // balance of 50 − 20 = 30 in standard currency 1, so closing it is refused both for the
        // bill and for the non-zero balance.
        sql("INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (90, 'P90', 'B', 10)",
                "INSERT INTO t_cas_cashmgtinit (id, org, standardcurrency) VALUES (1, 100, 1)",
                "INSERT INTO t_cas_bankjournal (id, org, accountbank, currency, debitamount, creditamount, ischeck) VALUES (1, 100, 10, 1, 50, 20, FALSE)");
        String messages = errors(op("closeacct", ACCT, new Object[]{10L}));
        assertTrue(messages.contains("在途付款单：P90"), messages);
        assertTrue(messages.contains("余额不为零"), messages);
        assertTrue(errors(op("closeacct", ACCT, new Object[]{12L})).contains("内部账户"));
        // The refused close leaves account 10 untouched.
        assertEquals("normal", status(10));
    }

    @Test
    void uncloseReopensAClosedAccount() {
        sql("UPDATE t_bd_accountbanks SET acctstatus = 'closed', closereason = 'moved', closedate = '2026-12-01' WHERE id = 11");
        assertTrue(op("uncloseacct", ACCT, new Object[]{11L}).isSuccess());
        assertEquals("normal", status(11));
        // Reopening clears the close date back to null.
        assertNull(query("SELECT closedate FROM t_bd_accountbanks WHERE id = 11", String.class));
        assertTrue(errors(op("uncloseacct", ACCT, new Object[]{12L})).contains("内部账户"));
    }

    @Test
    void changeTakesOneAccountUnlessTheCompanyChangesByApplication() {
        assertTrue(op("change", ACCT, new Object[]{11L}).isSuccess());
        // Two accounts in one change are refused with the message about the change-process
        // parameter not being enabled.
        assertTrue(errors(op("change", ACCT, new Object[]{10L, 11L})).contains("没有启用【银行账户必须通过变更流程变更】"));
        sql("UPDATE t_bd_accountbanks SET acctstatus = 'freeze' WHERE id = 11");
        // A frozen account cannot be changed.
        assertTrue(errors(op("change", ACCT, new Object[]{11L})).contains("冻结、销户中、已销户"));
    }

    @Test
    void assignRefusesInnerAccountsAndOtherCreatingOrgs() {
        // The createOrg variable is passed as a string. "100" matches the account's creating
        // organisation, while "200" below does not.
        assertTrue(op("assign", ACCT, new Object[]{11L}, "createOrg", "100").isSuccess());
        assertTrue(errors(op("assign", ACCT, new Object[]{11L}, "createOrg", "200")).contains("使用权组织无权限"));
        assertTrue(errors(op("assign", ACCT, new Object[]{12L})).contains("内部账户不支持分配"));
    }

    @Test
    void deleteRemovesAccountsUnlessOpenedByProcessAndSyncsOnlyInterfaceAccounts() {
        // Only account 10 is marked for the bank interface, so deleting 10 and 11 produces a
        // single sync call.
        sql("UPDATE t_bd_accountbanks SET issetbankinterface = TRUE WHERE id = 10");
        assertTrue(op("delete", ACCT, new Object[]{10L, 11L}).isSuccess());
        assertEquals(0L, query("SELECT COUNT(*) FROM t_bd_accountbanks WHERE id IN (10, 11)", Long.class));
        // The currency rows of deleted accounts are removed with them.
        assertEquals(0L, query("SELECT COUNT(*) FROM t_bd_currencybank WHERE fid IN (10, 11)", Long.class));
        assertEquals(1, calls("syncAccount"));
        assertTrue(errors(op("delete", ACCT, new Object[]{12L})).contains("内部"));
        // With isneedvalidate set to false, the inner-account check that refused account 12 above
        // no longer applies, and the delete succeeds.
        assertTrue(op("delete", ACCT, new Object[]{12L}, "isneedvalidate", "false").isSuccess());
    }

    @Test
    void managingCompanyChangeMovesUnreferencedAccountsOnly() {
        // The account is loaded and changed in memory, so the operation receives the new company
        // 200 on the object itself.
        DynamicObject acct = BusinessDataServiceHelper.loadSingle(11L, ACCT);
        acct.set("company", 200L);
        assertTrue(OperationServiceHelper.executeOperate("managepermchange", ACCT, new DynamicObject[]{acct}, OperateOption.create()).isSuccess());
        assertEquals(200L, query("SELECT company FROM t_bd_accountbanks WHERE id = 11", Long.class));
        // The call records the entity, the moved ids and the target company.
        assertEquals("[am_accountbank, [11], 200]", query("SELECT args FROM t_standin_call WHERE method = 'managePermChange'", String.class));
        // A payment bill in status A that references account 10 blocks moving that account to
        // another company.
        sql("INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (90, 'P90', 'A', 10)");
        acct = BusinessDataServiceHelper.loadSingle(10L, ACCT);
        acct.set("company", 200L);
        OperationResult result = OperationServiceHelper.executeOperate("managepermchange", ACCT, new DynamicObject[]{acct}, OperateOption.create());
        assertTrue(errors(result).contains("不能更改申请公司"));
        // The refused account keeps company 100.
        assertEquals(100L, query("SELECT company FROM t_bd_accountbanks WHERE id = 10", Long.class));
    }

    @Test
    void managingCompanyChangeMovesEachAccountToItsOwnCompany() {
        // Both accounts start in different companies, and each is moved to the other's company in
        // one operation.
        sql("UPDATE t_bd_accountbanks SET company = 200 WHERE id = 11");
        DynamicObject[] accts = BusinessDataServiceHelper.load(new Object[]{10L, 11L}, BusinessDataServiceHelper.newDynamicObject(ACCT).getDataEntityType());
        accts[0].set("company", 200L);
        accts[1].set("company", 100L);
        assertTrue(OperationServiceHelper.executeOperate("managepermchange", ACCT, accts, OperateOption.create()).isSuccess());
        // Each account gets its own call, listed in call order: 10 to 200, then 11 to 100.
        assertEquals("[am_accountbank, [10], 200]; [am_accountbank, [11], 100]",
                query("SELECT LISTAGG(args, '; ') WITHIN GROUP (ORDER BY id) FROM t_standin_call WHERE method = 'managePermChange'", String.class));
    }

    @Test
    void scheduledDownloadsCallTheCashAppOncePerAccount() {
        for (String key : List.of("downloadstatement", "downloadjournal", "vccheck")) {
            // Each of the three operation keys runs on two accounts.
            assertTrue(op(key, ACCT, new Object[]{10L, 11L}).isSuccess());
        }
        // Two calls per operation means one call per account.
        assertEquals(2, calls("fi.cas.downloadbankstatement.download"));
        assertEquals(2, calls("fi.cas.downloadbankjournal.download"));
        assertEquals(2, calls("fi.cas.bankvccheck.check"));
        // The newest call holds only account 11, so each call carries a single account id, in id
        // order.
        assertEquals("[11]", query("SELECT args FROM t_standin_call ORDER BY id DESC LIMIT 1", String.class));
    }

    @Test
    void strategySaveOfSeveralAuditsAndChecksEachOne() {
        // Strategies 30 and 32 have ispay set; strategy 31 does not.
        sql("INSERT INTO t_am_strategy (id, number, name, ispay) VALUES (30, 'S1', 'Pay', TRUE), (31, 'S2', 'Nopay', FALSE), (32, 'S3', 'Pay too', TRUE)");
        assertTrue(op("save", "am_strategy", new Object[]{30L, 32L}).isSuccess());
        // The concatenation gives status then enable, so "C1" means audited and enabled, checked
        // for both records.
        assertEquals("C1,C1", query("SELECT LISTAGG(CONCAT(status, enable), ',') WITHIN GROUP (ORDER BY id) FROM t_am_strategy WHERE id IN (30, 32)", String.class));
        // One strategy without pay in a batch makes the batch report the pay-required message.
        assertTrue(errors(op("save", "am_strategy", new Object[]{30L, 31L})).contains("付款必选"));
    }

    @Test
    void strategySaveAuditsAndEnablesAndRefusesIncompleteLimits() {
        sql("INSERT INTO t_am_strategy (id, number, name, ispay) VALUES (30, 'S1', 'Pay', TRUE), (31, 'S2', 'Nopay', FALSE)");
        assertTrue(op("save", "am_strategy", new Object[]{30L}).isSuccess());
        assertEquals("C", query("SELECT status FROM t_am_strategy WHERE id = 30", String.class));
        assertEquals("1", query("SELECT enable FROM t_am_strategy WHERE id = 30", String.class));
        // Both limit flags are set on strategy 31, but no limit amounts are given.
        sql("UPDATE t_am_strategy SET ispaylimit = TRUE, isballimit = TRUE WHERE id = 31");
        String messages = errors(op("save", "am_strategy", new Object[]{31L}));
        assertTrue(messages.contains("至少一个必录") && messages.contains("最低留存金额") && messages.contains("付款必选"), messages);
        // The refused save leaves strategy 31 unaudited.
        assertFalse(query("SELECT status FROM t_am_strategy WHERE id = 31", String.class).equals("C"));
    }
}
