/*
 * Database-backed tests of BankAcctHelper. Each test seeds account and bill rows through the sql
 * helper, then checks the basic-account search, the reference check or the related-bill loading
 * against them. Each test keeps to its own id range (200s, 300s, 400s), so the rows do not mix.
 */
package kd.tmc.am.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.tmc.fbp.common.constant.DBRouteConst;

class BankAcctHelperTest {

    private static void sql(String... statements) {
        for (String s : statements) {
            DB.execute(DBRouteConst.SYS, s);
        }
    }

    @Test
    void basicAccountOfTheCompanyIsFoundExceptItselfAndClosedOnes() {
        // Company 200 has an open basic account 201, a normal account 202 and a closed basic
        // account 203; 204 is an open basic account but belongs to company 210.
        sql("INSERT INTO t_bd_accountbanks (id, number, company, acctstyle, acctstatus) VALUES (201, 'B201', 200, 'basic', 'normal')",
                "INSERT INTO t_bd_accountbanks (id, number, company, acctstyle, acctstatus) VALUES (202, 'B202', 200, 'normal', 'normal')",
                "INSERT INTO t_bd_accountbanks (id, number, company, acctstyle, acctstatus) VALUES (203, 'B203', 200, 'basic', 'closed')",
                "INSERT INTO t_bd_accountbanks (id, number, company, acctstyle, acctstatus) VALUES (204, 'B204', 210, 'basic', 'normal')");
        // Asked from account 202, the basic account 201 is found. Asked from 201 itself, 201 is
        // excluded and the closed 203 does not count, so none is found. Company 220 has no
        // accounts at all.
        assertTrue(BankAcctHelper.isExistBasicAccount(200L, 202L));
        assertFalse(BankAcctHelper.isExistBasicAccount(200L, 201L));
        assertFalse(BankAcctHelper.isExistBasicAccount(220L, 0L));
    }

    @Test
    void accountReferencedByAPaymentOrADraftIsReferenced() {
        // Account 301 is the payer on a payment, 303 is the drawer account on a draft, and nothing
        // refers to 302.
        sql("INSERT INTO t_bd_accountbanks (id, number, company) VALUES (301, 'R301', 300)",
                "INSERT INTO t_bd_accountbanks (id, number, company) VALUES (302, 'R302', 300)",
                "INSERT INTO t_bd_accountbanks (id, number, company) VALUES (303, 'R303', 300)",
                "INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (311, 'P311', 'A', 301)",
                "INSERT INTO t_cdm_draftbill (id, billno, draweraccount) VALUES (312, 'D312', 303)");
        assertTrue(BankAcctHelper.isRefrenced(301L));
        assertFalse(BankAcctHelper.isRefrenced(302L));
        assertTrue(BankAcctHelper.isRefrenced(303L));
    }

    @Test
    void relatedBillsCountOnlyTheirTypesInTransitStatuses() {
        // Account 401 has payments in statuses A, B and G and receipts in statuses C and G.
        sql("INSERT INTO t_bd_accountbanks (id, number, company) VALUES (401, 'T401', 400)",
                "INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (411, 'P411', 'A', 401)",
                "INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (412, 'P412', 'B', 401)",
                "INSERT INTO t_cas_paybill (id, billno, billstatus, payeracctbank) VALUES (413, 'P413', 'G', 401)",
                "INSERT INTO t_cas_recbill (id, billno, billstatus, accountbank) VALUES (414, 'R414', 'C', 401)",
                "INSERT INTO t_cas_recbill (id, billno, billstatus, accountbank) VALUES (415, 'R415', 'G', 401)");
        // Only the B and G payments come back, keyed by id, and the A payment is left out. For
        // receipts only the C one is kept, so which statuses count differs per bill type.
        Map<Object, DynamicObject> pays = BankAcctHelper.loadRelBill("cas_paybill", 401L);
        assertEquals(2, pays.size());
        assertEquals("P412", pays.get(412L).getString("billno"));
        assertTrue(pays.containsKey(413L));
        Map<Object, DynamicObject> recs = BankAcctHelper.loadRelBill("cas_recbill", 401L);
        assertEquals(1, recs.size());
        assertTrue(recs.containsKey(414L));
    }
}
