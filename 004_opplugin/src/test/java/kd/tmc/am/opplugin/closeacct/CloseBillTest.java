/*
 * Tests the account close bill am_acctclosebill and its detail entity against the seeded accounts.
 * Three bills are seeded before each case, one for each account. Submit marks the account closing,
 * audit closes it, and unsubmit or unaudit returns it to normal. Pending payments and receipts
 * block a submit, while balances and unchecked journals only warn. The bill for an inner account
 * is pushed to an inner-account acceptance record. The cases also check the input rules of
 * showacct and of the close-detail save.
 */
package kd.tmc.am.opplugin.closeacct;

import static kd.tmc.am.opplugin.Seed.errors;
import static kd.tmc.am.opplugin.Seed.op;
import static kd.tmc.am.opplugin.Seed.query;
import static kd.tmc.am.opplugin.Seed.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.am.opplugin.Seed;

class CloseBillTest {

    private static final String BILL = "am_acctclosebill";

    @BeforeEach
    void seed() {
        Seed.base();
        // Bills 80, 81 and 82 close accounts 10, 11 and 12, each with its own date and reason.
        sql("INSERT INTO t_am_acctclosebill (id, billno, accountbank, closedate, closereason) VALUES (80, 'CB80', 10, '2026-12-01', 'moved'), (81, 'CB81', 11, '2026-12-02', 'merged'), (82, 'CB82', 12, '2026-12-03', 'inner')");
    }

    /**
     * Reads the account's acctstatus column, not the bill status.
     */
    private static String status(long id) {
        return query("SELECT acctstatus FROM t_bd_accountbanks WHERE id = " + id, String.class);
    }

    @Test
    void submitMarksClosingAuditClosesAndUnsubmitOrUnauditGivesTheAccountBack() {
        assertTrue(op("save", BILL, new Object[]{80L, 81L}).isSuccess());
        assertTrue(op("submit", BILL, new Object[]{80L, 81L}).isSuccess());
        assertEquals("closing", status(10));
        // Only bill 81 is withdrawn, so account 11 returns to normal while account 10 stays
        // closing for the audit.
        assertTrue(op("unsubmit", BILL, new Object[]{81L}).isSuccess());
        assertEquals("normal", status(11));
        assertTrue(op("audit", BILL, new Object[]{80L}).isSuccess());
        assertEquals("closed", status(10));
        assertEquals("moved", query("SELECT closereason FROM t_bd_accountbanks WHERE id = 10", String.class));
        // Audit copies the bill's reason and date onto the account.
        assertEquals("2026-12-01", query("SELECT CAST(closedate AS DATE) FROM t_bd_accountbanks WHERE id = 10", String.class));
        assertTrue(op("unaudit", BILL, new Object[]{80L}).isSuccess());
        assertEquals("normal", status(10));
    }

    @Test
    void pendingPaymentsBlockWhileBalancesAndUncheckedJournalsWarn() {
        // Account 11 gets an unchecked balance of 50 − 20 = 30 in currency 2.
        sql("INSERT INTO t_cas_bankjournal (id, org, accountbank, currency, debitamount, creditamount, ischeck) VALUES (1, 100, 11, 2, 50, 20, FALSE)");
        OperationResult warned = op("submit", BILL, new Object[]{81L});
        assertTrue(warned.isSuccess());
        // The submit succeeds but carries two warnings.
        assertEquals(2, warned.getAllErrorOrValidateInfo().stream().filter(i -> "Warning".equals(i.getLevel())).count());
        // Bills P90 and R91, both in status B, reference account 10.
        sql("INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (90, 'P90', 'B', 10)",
                "INSERT INTO t_cas_recbill (id, billno, billstatus, accountbank) VALUES (91, 'R91', 'B', 10)");
        String messages = errors(op("submit", BILL, new Object[]{80L}));
        assertTrue(messages.contains("在途付款单：P90") && messages.contains("在途收款单：R91"), messages);
        // The blocked submit leaves account 10 normal.
        assertEquals("normal", status(10));
        // Bill 81 was submitted above, so it is set back to status A before the frozen account 11
        // is saved again.
        sql("UPDATE t_bd_accountbanks SET acctstatus = 'freeze' WHERE id = 11", "UPDATE t_am_acctclosebill SET billstatus = 'A' WHERE id = 81");
        assertTrue(errors(op("save", BILL, new Object[]{81L})).contains("冻结状态"));
    }

    @Test
    void innerAccountBillIsPushedToTheInnerAccountBillOnAudit() {
        assertTrue(op("submit", BILL, new Object[]{82L}).isSuccess());
        // Submitting the inner account's bill marks inner account 700 closing as well.
        assertEquals("closing", query("SELECT acctstatus FROM t_ifm_inneracct WHERE id = 700", String.class));
        assertTrue(op("inneraudit", BILL, new Object[]{82L}).isSuccess());
        assertEquals("close", query("SELECT businesstype FROM t_ifm_inneracctaccept WHERE sourceid = 82 AND accountbank = 12 AND businessstatus = 'wait'", String.class));
        // Account 12 has one currency row, so one currency row is pushed.
        assertEquals(1L, query("SELECT COUNT(*) FROM t_ifm_inneracctaccept_muiticurrency", Long.class));
        assertEquals("H", query("SELECT billstatus FROM t_am_acctclosebill WHERE id = 82", String.class));
        // The bank-side account stays closing after the push.
        assertEquals("closing", status(12));
    }

    @Test
    void unsubmitOfAnInnerAccountBillGivesTheInnerAccountBackToo() {
        assertTrue(op("submit", BILL, new Object[]{82L}).isSuccess());
        assertTrue(op("unsubmit", BILL, new Object[]{82L}).isSuccess());
        assertEquals("normal", status(12));
        assertEquals("normal", query("SELECT acctstatus FROM t_ifm_inneracct WHERE id = 700", String.class));
    }

    @Test
    void showAccountAndCloseDetailCheckTheirInput() {
        // Only bill 80 is audited.
        sql("UPDATE t_am_acctclosebill SET billstatus = 'C' WHERE id = 80");
        // showacct takes exactly one bill, and only one that is audited or handled.
        assertTrue(errors(op("showacct", BILL, new Object[]{80L, 81L})).contains("请指定1条销户申请"));
        assertTrue(errors(op("showacct", BILL, new Object[]{81L})).contains("只有已审核或已办理"));
        assertTrue(op("showacct", BILL, new Object[]{80L}).isSuccess());
        // Row 1 has no date, row 2 lies in the future, and row 3 falls before account 10's opening
        // date. Row 4 passes only while the test clock is on or after its date.
        sql("INSERT INTO t_am_acctclosedetail (id, closedate, accountbank) VALUES (1, NULL, 10), (2, '2099-01-01', 10), (3, '2025-01-01', 10), (4, '2026-06-01', 10)");
        OperationResult result = op("save", "am_acctclosedetail", new Object[]{1L, 2L, 3L, 4L});
        String messages = errors(result);
        assertTrue(messages.contains("请填写销户日期") && messages.contains("不允许大于当前日期") && messages.contains("不允许小于开户日期"), messages);
        // Only row 4 is saved, and the failures of the other rows make the overall result
        // unsuccessful.
        assertEquals(java.util.List.of(4L), result.getSuccessPkIds());
        assertFalse(result.isSuccess());
    }
}
