/*
 * Drives the account-opening application through its operation chain and checks the bills it
 * produces. seed() adds a user, a settlement-centre config enabled for finance org 501, and two
 * applications. Application 60 is at bank 500 with finorgtype '0' and two currencies. Application
 * 61 is at bank 501 with finorgtype '1' and one currency. Tests change these rows with SQL between
 * operations to reach each branch, and read the resulting status with status().
 */
package kd.tmc.am.opplugin.openacct;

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

class OpenApplicationTest {

    private static final String BILL = "am_accopenbill";

    @BeforeEach
    void seed() {
        Seed.base();
        // The config row's finorg 501 equals application 61's bank, which is what the
        // settlement-centre checks and the push on audit look for.
        sql("INSERT INTO t_sec_user (id, number, name) VALUES (1, 'u1', 'Alice')",
                "INSERT INTO t_ifm_settlecenterconfig (id, finorg, enable) VALUES (1, 501, '1')",
                "INSERT INTO t_am_accopenbill (id, billno, company, openorg, bank, finorgtype, acctstyle, accttype, defaultcurrency, managecurrency) VALUES "
                        + "(60, 'OA60', 100, 100, 500, '0', 'normal', 'in_out', 1, 1), (61, 'OA61', 100, 100, 501, '1', 'normal', 'in_out', 1, 1)",
                "INSERT INTO t_am_accopenbill_muiticurrency (pkid, fid, fbasedataid) VALUES (1, 60, 1), (2, 60, 2), (3, 61, 1)");
    }

    private static String status(long id) {
        // The id is concatenated into the SQL, which is fine only because it is a long.
        return query("SELECT billstatus FROM t_am_accopenbill WHERE id = " + id, String.class);
    }

    @Test
    void applicationGoesFromSaveToPushAndGivesAnAccountWithItsCurrencies() {
        // Each step's key and error text go into the assertion message, so a broken step names
        // itself.
        for (String key : new String[]{"save", "submit", "audit"}) {
            OperationResult result = op(key, BILL, new Object[]{60L});
            assertTrue(result.isSuccess(), key + ": " + errors(result));
        }
        // After audit a normal bank application waits in H for the bank's handling.
        assertEquals("H", status(60));
        String missing = errors(op("handle", BILL, new Object[]{60L}));
        // Handling is refused while account number, short name and manager are empty, and all
        // three messages come back together.
        assertTrue(missing.contains("请填写银行账号") && missing.contains("请填写账户简称") && missing.contains("请填写账户管理人"), missing);
        // Fills in the fields that handling needed, plus a strategy that the push copies onto the
        // account.
        sql("INSERT INTO t_am_strategy (id, number, name) VALUES (5, 'S05', 'Default')",
                "UPDATE t_am_accopenbill SET bankaccountnumber = '6222099', acctname = 'Opened', opendate = '2026-12-01', manager = 1, strategy = 5 WHERE id = 60");
        assertTrue(op("handle", BILL, new Object[]{60L}).isSuccess());
        assertTrue(op("review", BILL, new Object[]{60L}).isSuccess());
        // Handling and then review bring the application to R.
        assertEquals("R", status(60));
        // pushed with a reviewed application that opens a bank interface
        sql("UPDATE t_am_accopenbill SET billstatus = 'R', bank = 500, finorgtype = '0', bankaccountnumber = '6222098', manager = 1, strategy = 5, "
                        + "issetbankinterface = TRUE, bankinterface = 'V1', bebankfunc = 'query,pay' WHERE id = 61");
        assertTrue(op("push", BILL, new Object[]{60L, 61L}).isSuccess());
        // The push makes one bank account per source bill, carrying manager, strategy and
        // interface fields. Application 60 has no interface, so FALSE followed by two empty
        // fields.
        assertEquals("60|1|5|FALSE||, 61|1|5|TRUE|V1|query,pay", query("SELECT LISTAGG(CONCAT_WS('|', sourcebillid, manager, strategy, issetbankinterface, bankinterface, bebankfunc), ', ') "
                + "WITHIN GROUP (ORDER BY sourcebillid) FROM t_bd_accountbanks WHERE sourcebillid > 0", String.class));
        // The new account for 60 is normal, has the filled-in account number and names both of its
        // currencies.
        assertEquals("Renminbi,US dollar", query("SELECT currencyname FROM t_bd_accountbanks WHERE sourcebillid = 60 AND bankaccountnumber = '6222099' AND acctstatus = 'normal'", String.class));
        // One currency row per currency of application 60, so 2.
        assertEquals(2L, query("SELECT COUNT(*) FROM t_bd_currencybank m JOIN t_bd_accountbanks a ON a.id = m.fid WHERE a.sourcebillid = 60", Long.class));
    }

    @Test
    void settlementCentreApplicationIsPushedToTheInnerAccountBillOnAudit() {
        // Application 61 is a settlement-centre application (finorgtype '1' at the configured
        // org), so audit alone creates an inner-account acceptance in wait with business type
        // open.
        assertTrue(op("audit", BILL, new Object[]{61L}).isSuccess());
        assertEquals("open", query("SELECT businesstype FROM t_ifm_inneracctaccept WHERE sourceid = 61 AND businessstatus = 'wait'", String.class));
        assertEquals("Head office", query("SELECT acctname FROM t_ifm_inneracctaccept WHERE sourceid = 61", String.class));
        assertEquals(200L, query("SELECT scorg FROM t_ifm_inneracctaccept WHERE sourceid = 61", Long.class));
        // The inner account number is generated and carries this prefix.
        assertTrue(query("SELECT bankaccountnumber FROM t_ifm_inneracctaccept WHERE sourceid = 61", String.class).startsWith("INNERACCT"));
        // Application 61's single currency is copied as one currency row.
        assertEquals(1L, query("SELECT COUNT(*) FROM t_ifm_inneracctaccept_muiticurrency", Long.class));
        assertEquals("H", status(61));
    }

    @Test
    void submitChecksCurrenciesAndTheSettlementCentre() {
        // Gives application 61 a second currency and removes the settlement-centre config, so it
        // fails two checks at once.
        sql("UPDATE t_am_accopenbill SET defaultcurrency = 2 WHERE id = 61",
                "INSERT INTO t_am_accopenbill_muiticurrency (pkid, fid, fbasedataid) VALUES (4, 61, 2)",
                "DELETE FROM t_ifm_settlecenterconfig");
        String messages = errors(op("submit", BILL, new Object[]{60L, 61L}));
        // Both refusals come from application 61: multiple currencies on an inner account and the
        // missing config.
        assertTrue(messages.contains("内部账户不支持多币别") && messages.contains("结算中心配置"), messages);
        // Application 60 passes alone, which shows the config check does not apply to a bank
        // outside the settlement centre.
        assertTrue(op("submit", BILL, new Object[]{60L}).isSuccess());
        // Clearing bank and default currency makes save ask for the bank first.
        sql("UPDATE t_am_accopenbill SET defaultcurrency = 0, bank = 0 WHERE id = 60");
        messages = errors(op("save", BILL, new Object[]{60L}));
        assertTrue(messages.contains("请填写开户行"), messages);
        // Currency 9 exists but is not among the bill's currencies 1 and 2, so save refuses it as
        // the default.
        sql("UPDATE t_am_accopenbill SET defaultcurrency = 9 WHERE id = 60", "INSERT INTO t_bd_currency (id, number, name) VALUES (9, 'JPY', 'Yen')");
        assertTrue(errors(op("save", BILL, new Object[]{60L})).contains("默认币别必须从币别中选择"));
    }

    @Test
    void showAccountTakesOneCompleteApplication() {
        // More than one id is refused before any status check.
        assertTrue(errors(op("showacct", BILL, new Object[]{60L, 61L})).contains("请指定1条开户申请进行查看"));
        assertTrue(errors(op("showacct", BILL, new Object[]{60L})).contains("只有完成状态的开户申请"));
        sql("UPDATE t_am_accopenbill SET billstatus = 'R' WHERE id = 60");
        // Once the application is in R it can be shown.
        assertTrue(op("showacct", BILL, new Object[]{60L}).isSuccess());
    }
}
