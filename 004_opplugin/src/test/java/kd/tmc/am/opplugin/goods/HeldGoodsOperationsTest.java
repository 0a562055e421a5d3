/*
 * Checks the held-goods operations end to end against seeded tables. Each test inserts rows with
 * Seed.sql, runs an operation key on an entity through Seed.op, and asserts either success or a
 * fragment of the joined error text, then re-reads columns with Seed.query. Every test starts from
 * Seed.base plus the rows added in seed(). No test depends on another's changes. The useBill and
 * good helpers keep the usage-bill setup and the goods-state checks to one line each.
 */
package kd.tmc.am.opplugin.goods;

import static kd.tmc.am.opplugin.Seed.op;
import static kd.tmc.am.opplugin.Seed.query;
import static kd.tmc.am.opplugin.Seed.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.am.opplugin.Seed;
import standin.Operations;

class HeldGoodsOperationsTest {

    /**
     * Entity keys passed to Seed.op: the goods ledger, the usage bill and the goods-information
     * bill.
     */
    private static final String GOOD = "am_inventorygoodmanager";
    private static final String USE = "am_holdgoods_use";
    private static final String INFO = "am_holdgoodsinfos";

    @BeforeEach
    void seed() {
        Seed.base();
        // Three goods in distinct states: 60 has goodstatus A and no adopter; 61 has goodstatus A,
        // is adopted by user 1 and has object type 31, which is disabled; 62 has goodstatus B and
        // no object type (0).
        sql("INSERT INTO t_sec_user (id, number, name) VALUES (1, 'U1', 'Alice'), (2, 'U2', 'Bob')",
                "INSERT INTO t_am_objecttype (id, number, name, enable) VALUES (30, 'OT1', 'Certificate', '1'), (31, 'OT2', 'Seal', '0')",
                "INSERT INTO t_am_inventorygoodmanager (id, number, status, goodstatus, adoptionstatus, adopter, objecttype, startdate) VALUES "
                        + "(60, 'G-060', 'C', 'A', FALSE, 0, 30, '2026-01-01'), (61, 'G-061', 'C', 'A', TRUE, 1, 31, '2026-01-01'), (62, 'G-062', 'C', 'B', FALSE, 0, 0, '2026-01-01')");
    }

    private static String errors(OperationResult result) {
        // Joins the result's messages into one string so a test can check a fragment with
        // contains.
        return Operations.errorText(result);
    }

    private static String good(long id) {
        // Packs goodstatus, adoptionstatus, adopter and manifestid into one comma string, e.g.
        // "B,TRUE,1,70" for good 61 while bill 70 is saved, so one assertEquals covers all four
        // columns.
        return query("SELECT goodstatus || ',' || adoptionstatus || ',' || adopter || ',' || manifestid FROM t_am_inventorygoodmanager WHERE id = " + id, String.class);
    }

    /** A usage bill of one type on one good (adopter on the entry row). */
    private static void useBill(long id, String type, long stakeholder, long good, long adopter) {
        // The header is inserted in status A and the single entry row takes id + 1 with seq 1, so
        // callers must leave the next id free: useBill(70, ...) writes header 70 and entry 71.
        sql("INSERT INTO t_am_holdgoods_use (id, billno, status, businesstype, stakeholder) VALUES (" + id + ", 'HU" + id + "', 'A', '" + type + "', " + stakeholder + ")",
                "INSERT INTO t_am_holdgoods_use_entryentity (id, fid, seq, inventorygood, adopter) VALUES (" + (id + 1) + ", " + id + ", 1, " + good + ", " + adopter + ")");
    }

    @Test
    void eachGoodsActionRefusesAGoodInTheWrongStateWithItsMessage() {
        // Each action key maps to a good that is in the wrong state for it and to the fragment its
        // refusal must contain. Adopted 61 fails adoption, invalid and logout. Unadopted 60 fails
        // return and transfer. Good 62, with goodstatus B, fails change and loss.
        Map<String, Object[]> cases = Map.of("adoption", new Object[]{61L, "才能领用"}, "change", new Object[]{62L, "才能变更"},
                "invalid", new Object[]{61L, "才能作废"}, "logout", new Object[]{61L, "才能注销"}, "loss", new Object[]{62L, "才能挂失"},
                "return", new Object[]{60L, "才能归还"}, "transfer", new Object[]{60L, "才能交接"});
        // The key is the assertion message, so a failure names the action whose check did not
        // fire.
        cases.forEach((key, c) -> assertTrue(errors(op(key, GOOD, new Object[]{c[0]})).contains((String) c[1]), key));
        // The opposite states pass: unadopted 60 can be adopted and adopted 61 can be handed over.
        assertTrue(op("adoption", GOOD, new Object[]{60L}).isSuccess());
        assertTrue(op("transfer", GOOD, new Object[]{61L}).isSuccess());
    }

    @Test
    void usageBillSaveAuditUnauditAndDeleteMoveItsGoodsThroughTheirStates() {
        // A transfer of good 61 from adopter 1 to stakeholder 2.
        useBill(70, "transfer", 2, 61, 1);
        assertTrue(op("save", USE, new Object[]{70L}).isSuccess());
        // Saving locks the good: goodstatus becomes B and manifestid points at bill 70, while the
        // adopter is still 1.
        assertEquals("B,TRUE,1,70", good(61));
        assertTrue(op("audit", USE, new Object[]{70L}).isSuccess());
        // Audit applies the transfer: the good is released to A and the adopter becomes the
        // stakeholder, 2.
        assertEquals("A,TRUE,2,70", good(61));
        assertTrue(op("unaudit", USE, new Object[]{70L}).isSuccess());
        // Unaudit undoes the transfer back to the saved state, B with adopter 1.
        assertEquals("B,TRUE,1,70", good(61));
        assertTrue(op("delete", USE, new Object[]{70L}).isSuccess());
        // Deleting the bill releases the good to A. Adopter 1 and manifestid 70 stay in place.
        assertEquals("A,TRUE,1,70", good(61));
    }

    @Test
    void usageBillAuditAppliesItsTypeAndRefusesGoodsHeldElsewhereOrMovedOn() {
        useBill(72, "loss", 0, 60, 0);
        assertTrue(op("save", USE, new Object[]{72L}).isSuccess());
        useBill(74, "invalid", 0, 60, 0);
        // While saved bill 72 holds good 60, a second bill on the same good is refused as being
        // edited elsewhere.
        assertTrue(errors(op("save", USE, new Object[]{74L})).contains("存在实物正在被编辑"));
        assertTrue(op("audit", USE, new Object[]{72L}).isSuccess());
        assertEquals("D", query("SELECT goodstatus FROM t_am_inventorygoodmanager WHERE id = 60", String.class));
        // After bill 72's audit moved good 60 to D, bill 74 is refused for a different reason: the
        // good's status has changed.
        assertTrue(errors(op("save", USE, new Object[]{74L})).contains("存在实物状态已经被改变"));

        useBill(76, "change", 0, 61, 1);
        // A change row that sets the keeper to user 2; audit must copy ckeeper onto good 61.
        sql("INSERT INTO t_am_holdgoods_use_changeentryentity (id, fid, seq, propertytype, afterchange, ckeeper) VALUES (80, 76, 1, 'keeper', 'Bob', 2)");
        assertTrue(op("save", USE, new Object[]{76L}).isSuccess());
        assertTrue(op("audit", USE, new Object[]{76L}).isSuccess());
        assertEquals(2L, query("SELECT keeper FROM t_am_inventorygoodmanager WHERE id = 61", Long.class));
        useBill(78, "return", 0, 61, 1);
        assertTrue(op("save", USE, new Object[]{78L}).isSuccess());
        // Once later bill 78 has saved a return on good 61, the earlier change bill can no longer
        // be unaudited.
        assertTrue(errors(op("unaudit", USE, new Object[]{76L})).contains("反审核失败"));
    }

    @Test
    void goodsInfoAuditCreatesOneGoodPerObjectRowAndUnauditRemovesThemWithTheFeeDetails() {
        // Removes the seeded goods so the count and the LISTAGG below see only goods made by this
        // audit. Object row 41 has one associated row and 42 has none. The bill has a single fee
        // row of 120.
        sql("DELETE FROM t_am_inventorygoodmanager",
                "INSERT INTO t_fbp_feetype (id, number, name) VALUES (1, 'F1', 'Custody fee')",
                "INSERT INTO t_am_holdgoodsinfos (id, billno, billstatus, org) VALUES (40, 'HG40', 'A', 100)",
                "INSERT INTO t_am_holdgoodsinfos_objectdetail (id, fid, seq, objectno, goodsname, objecttype, keeper) VALUES (41, 40, 1, 'G-001', 'Deed', 30, 1), (42, 40, 2, 'G-002', 'Seal', 31, 2)",
                "INSERT INTO t_am_holdgoodsinfos_objectdetail_entryentity (id, fid, seq, associatedtype, billinfo, billid) VALUES (43, 41, 1, 'A', '6222010', '10')",
                "INSERT INTO t_am_holdgoodsinfos_feedetail (id, fid, seq, feetype, feeamt, feecurrency) VALUES (44, 40, 1, 1, 120, 1)");
        // The three steps must run in this order; the key names the failing step.
        for (String key : new String[]{"save", "submit", "audit"}) {
            assertTrue(op(key, INFO, new Object[]{40L}).isSuccess(), key);
        }
        // One good per object row, ordered by number. Each takes its number, name, type and keeper
        // from the row and its org (100) from the header, with status C and goodstatus A. The LEFT
        // JOIN yields the associated billinfo for G-001 and 'null' for G-002, which has no entry.
        assertEquals("G-001,Deed,30,1,100,C,A,6222010;G-002,Seal,31,2,100,C,A,null", query("SELECT LISTAGG(g.number || ',' || g.goodsname || ',' || g.objecttype || ',' || g.keeper || ',' || g.org || ','"
                + " || g.status || ',' || g.goodstatus || ',' || COALESCE(e.billinfo, 'null'), ';') WITHIN GROUP (ORDER BY g.number) FROM t_am_inventorygoodmanager g LEFT JOIN t_am_inventorygoodmanager_entryentity e ON e.fid = g.id", String.class));
        // Audit writes a fee detail tied to source bill 40, in status C and carrying the amount
        // 120.
        assertEquals("C,120", query("SELECT billstatus || ',' || CAST(feeamt AS INT) FROM t_fbp_feedetail WHERE srcbillid = 40", String.class));
        assertTrue(op("unaudit", INFO, new Object[]{40L}).isSuccess());
        // Unaudit removes both goods it created and returns the fee detail to status A.
        assertEquals(0L, query("SELECT COUNT(*) FROM t_am_inventorygoodmanager", Long.class));
        assertEquals("A", query("SELECT billstatus FROM t_fbp_feedetail WHERE srcbillid = 40", String.class));
    }

    @Test
    void goodsInfoSubmitAndUnauditRefuseBadObjectNumbersUsedGoodsAndSettledFees() {
        // Bill 45 holds a number already used by good 60, G-002 twice and an empty number. Bill 46
        // has no object rows. Bill 40 has one valid row.
        sql("INSERT INTO t_am_holdgoodsinfos (id, billno, billstatus) VALUES (40, 'HG40', 'A'), (45, 'HG45', 'A'), (46, 'HG46', 'A')",
                "INSERT INTO t_am_holdgoodsinfos_objectdetail (id, fid, seq, objectno) VALUES (41, 40, 1, 'G-001'), (47, 45, 1, 'G-060'), (48, 45, 2, 'G-002'), (49, 45, 3, 'G-002'), (50, 45, 4, '')");
        // Both bills are submitted in one call, so the joined text holds the refusals of both:
        // existing number, duplicate, empty number and no rows.
        String messages = errors(op("submit", INFO, new Object[]{45L, 46L}));
        assertTrue(messages.contains("G-060已存在") && messages.contains("G-002重复") && messages.contains("不能为空") && messages.contains("至少录入一条"), messages);
        assertTrue(op("audit", INFO, new Object[]{40L}).isSuccess());
        // A usage entry on the good created from bill 40 counts as use and blocks the unaudit.
        useBill(70, "loss", 0, query("SELECT id FROM t_am_inventorygoodmanager WHERE number = 'G-001'", Long.class), 0);
        assertTrue(errors(op("unaudit", INFO, new Object[]{40L})).contains("使用记录和变动记录都为空"));
        // With the usage gone, a settled fee detail from bill 40 is the only thing left to block
        // the unaudit.
        sql("DELETE FROM t_am_holdgoods_use_entryentity",
                "INSERT INTO t_fbp_feedetail (id, srcbilltype, srcbillid, billstatus, issettled) VALUES (90, 'am_holdgoodsinfos', 40, 'C', TRUE)");
        assertTrue(errors(op("unaudit", INFO, new Object[]{40L})).contains("费用明细已结算"));
    }

    @Test
    void businessApplyUnauditDeletesItsSavedGoodsBillsAndRefusesWhenTheyMovedOn() {
        // Apply 50's downstream goods bill HG40 is in status C. Apply 51 has HG41 in A and HG42 in
        // B. Apply 52 has none.
        sql("INSERT INTO t_am_businessapply (id, billno, billstatus) VALUES (50, 'BA50', 'C'), (51, 'BA51', 'C'), (52, 'BA52', 'C')",
                "INSERT INTO t_am_holdgoodsinfos (id, billno, billstatus, srcbillno) VALUES (40, 'HG40', 'C', 'BA50'), (41, 'HG41', 'A', 'BA51'), (42, 'HG42', 'B', 'BA51')");
        // Refused because its downstream bill is not in draft.
        assertTrue(errors(op("unaudit", "am_businessapply", new Object[]{50L})).contains("下游单据处于非暂存状态"));
        assertTrue(op("unaudit", "am_businessapply", new Object[]{51L, 52L}).isSuccess());
        // Only HG41 was deleted. HG40 and HG42 remain.
        assertEquals("HG40,HG42", query("SELECT LISTAGG(billno, ',') WITHIN GROUP (ORDER BY billno) FROM t_am_holdgoodsinfos", String.class));
        // Apply 50 keeps C after its refused unaudit, while 51 and 52 are back in A.
        assertEquals("C,A,A", query("SELECT LISTAGG(billstatus, ',') WITHIN GROUP (ORDER BY id) FROM t_am_businessapply", String.class));
    }

    @Test
    void referencedObjectTypeCannotBeDisabledOrDeleted() {
        // Types 32 (enabled) and 33 (disabled) are unreferenced. Types 30 and 31 are used by goods
        // 60 and 61.
        sql("INSERT INTO t_am_objecttype (id, number, name, enable) VALUES (32, 'OT3', 'Key', '1'), (33, 'OT4', 'Card', '0')");
        assertTrue(errors(op("disable", "am_objecttype", new Object[]{30L})).contains("无法修改"));
        assertTrue(errors(op("delete", "am_objecttype", new Object[]{31L})).contains("无法删除"));
        assertTrue(op("disable", "am_objecttype", new Object[]{32L}).isSuccess());
        assertTrue(op("delete", "am_objecttype", new Object[]{33L}).isSuccess());
        // By id: 30 is still enabled, 31 still exists disabled, 32 is now disabled and 33 is gone.
        assertEquals("1,0,0", query("SELECT LISTAGG(enable, ',') WITHIN GROUP (ORDER BY id) FROM t_am_objecttype", String.class));
    }
}
