/*
 * Tests restricted-funds bills. A bill with businesstype '1' adds a restriction, and "unblock"
 * pushes lift bills with businesstype '2' from it. Setup saves and audits bill 80, which restricts
 * 1000 with all 1000 still unlifted. lift() pushes, sets an amount and audits. left() and
 * liftedOn() read back bill 80, so each lift can be traced against its unlifted balance.
 */
package kd.tmc.am.opplugin.restrictedfunds;

import static kd.tmc.am.opplugin.Seed.errors;
import static kd.tmc.am.opplugin.Seed.op;
import static kd.tmc.am.opplugin.Seed.query;
import static kd.tmc.am.opplugin.Seed.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.am.business.task.restrictedfunds.AutoLiftRestrictedFunds;
import kd.tmc.am.opplugin.Seed;

class RestrictedFundsTest {

    private static final String BILL = "am_restrictedfundsmanager";

    @BeforeEach
    void seed() {
        Seed.base();
        // Both types are disabled. Type 1 is referenced by bill 80 and type 2 by nothing, which
        // the delete test relies on.
        sql("INSERT INTO t_am_restrictedfundstype (id, number, name, enable) VALUES (1, 'T1', 'Deposit', '0'), (2, 'T2', 'Unused', '0')",
                "INSERT INTO t_am_restrictedfundsmanager (id, billno, businesstype, org, bankacct, currency, restrictedfundstype, restrictedamt, unrestrictedamt, estimatedliftdate) "
                        + "VALUES (80, 'RF80', '1', 100, 10, 1, 1, 1000, 1000, '2026-12-31')");
        // Save must precede audit. A failure here stops every test, with the error text as the
        // message.
        for (String key : new String[]{"save", "audit"}) {
            OperationResult result = op(key, BILL, new Object[]{80L});
            assertTrue(result.isSuccess(), key + ": " + errors(result));
        }
    }

    /** Pushes a lift bill from bill 80 and audits it for the given amount; returns its id. */
    private static long lift(int amount) {
        OperationResult pushed = op("unblock", BILL, new Object[]{80L});
        assertTrue(pushed.isSuccess(), errors(pushed));
        // Finds the pushed draft by type, status and source number. This expects exactly one draft
        // lift of RF80 at a time.
        long id = query("SELECT id FROM t_am_restrictedfundsmanager WHERE businesstype = '2' AND billstatus = 'A' AND srcbillno = 'RF80'", Long.class);
        // The lift amount is written directly before audit, so each caller picks it.
        sql("UPDATE t_am_restrictedfundsmanager SET thistimeunblockamt = " + amount + " WHERE id = " + id);
        OperationResult audited = op("audit", BILL, new Object[]{id});
        assertTrue(audited.isSuccess(), errors(audited));
        return id;
    }

    private static int left() {
        return query("SELECT CAST(unrestrictedamt AS INT) FROM t_am_restrictedfundsmanager WHERE id = 80", Integer.class);
    }

    private static String liftedOn() {
        // Yields null while actualliftdate is unset, which the tests check with assertNull.
        return query("SELECT FORMATDATETIME(actualliftdate, 'yyyy-MM-dd') FROM t_am_restrictedfundsmanager WHERE id = 80", String.class);
    }

    @Test
    void auditedLiftBillsLowerTheRestrictionAndUnauditGivesItBack() {
        // Lifts 400 of 1000: 600 remain and no lift date is set yet.
        lift(400);
        assertEquals(600, left());
        assertNull(liftedOn());
        // Lifting the remaining 600 brings the balance to 0 and stamps the actual lift date with
        // the estimated one.
        long last = lift(600);
        assertEquals(0, left());
        assertEquals("2026-12-31", liftedOn());
        // Unauditing the last lift restores its 600 and clears the date again.
        assertTrue(op("unaudit", BILL, new Object[]{last}).isSuccess());
        assertEquals(600, left());
        assertNull(liftedOn());
    }

    @Test
    void liftsBeyondTheRestOrWhileOneIsPendingAndUnauditsOutOfOrderAreRefused() {
        long first = lift(400);
        // A second draft can be pushed, but a third push is refused while that draft is pending.
        assertTrue(op("unblock", BILL, new Object[]{80L}).isSuccess());
        assertTrue(errors(op("unblock", BILL, new Object[]{80L})).contains("该受限金额有解除受限操作未完成"));
        long pending = query("SELECT id FROM t_am_restrictedfundsmanager WHERE businesstype = '2' AND billstatus = 'A' AND srcbillno = 'RF80'", Long.class);
        // 601 exceeds the 600 still restricted, so audit refuses it.
        sql("UPDATE t_am_restrictedfundsmanager SET thistimeunblockamt = 601 WHERE id = " + pending);
        assertTrue(errors(op("audit", BILL, new Object[]{pending})).contains("不能大于未解除受限金额"));
        // Pushing is only allowed from an add-restriction bill, never from a lift bill.
        assertTrue(errors(op("unblock", BILL, new Object[]{pending})).contains("只有增加受限单据才允许下推"));
        sql("UPDATE t_am_restrictedfundsmanager SET thistimeunblockamt = 600 WHERE id = " + pending);
        assertTrue(op("audit", BILL, new Object[]{pending}).isSuccess());
        // With 0 left after the 600 lift, nothing more can be pushed.
        assertTrue(errors(op("unblock", BILL, new Object[]{80L})).contains("可解除受限金额大于零"));
        // Lifts unaudit only last-first, and the source bill cannot be unaudited once any lift
        // exists.
        assertTrue(errors(op("unaudit", BILL, new Object[]{first})).contains("只有最后解除受限的单据才能反审核"));
        assertTrue(errors(op("unaudit", BILL, new Object[]{80L})).contains("已经发生解除受限业务"));
    }

    @Test
    void autoLiftTaskPushesOnlyAuditedAutoLiftBillsDueToday() {
        // Only 81 is audited, auto-lift and due today. 82 is due tomorrow, 83 is not auto-lift and
        // 84 is not audited.
        sql("INSERT INTO t_am_restrictedfundsmanager (id, billno, businesstype, billstatus, restrictedfundstype, unrestrictedamt, isautolift, estimatedliftdate) VALUES "
                + "(81, 'RF81', '1', 'C', 1, 300, TRUE, CURRENT_DATE), (82, 'RF82', '1', 'C', 1, 300, TRUE, CURRENT_DATE + 1), "
                + "(83, 'RF83', '1', 'C', 1, 300, FALSE, CURRENT_DATE), (84, 'RF84', '1', 'A', 1, 300, TRUE, CURRENT_DATE)");
        new AutoLiftRestrictedFunds().execute(RequestContext.get(), new HashMap<>());
        // The single pushed lift comes from RF81 and takes its whole unlifted 300.
        assertEquals("RF81 300", query("SELECT LISTAGG(srcbillno || ' ' || CAST(thistimeunblockamt AS INT)) FROM t_am_restrictedfundsmanager WHERE businesstype = '2'", String.class));
    }

    @Test
    void aDisabledTypeInUseIsNotDeleted() {
        // Deleting both types removes only the one no bill uses.
        OperationResult result = op("delete", "am_restrictedfundstype", new Object[]{1L, 2L});
        assertTrue(errors(result).contains("该类型已被引用，无法删除"));
        assertEquals("T1", query("SELECT LISTAGG(number) FROM t_am_restrictedfundstype", String.class));
    }
}
