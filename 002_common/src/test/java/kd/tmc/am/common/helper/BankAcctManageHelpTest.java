/*
 * Database-backed tests of BankAcctManageHelp.changeManegeCheck and of OrgHelper lookups. The
 * check takes account ids and a target org and returns a map from account id to refusal text that
 * holds only the refused accounts. The tests seed orgs, periods, cash setups, accounts, payments
 * and journals to trigger each refusal as well as the cases that pass.
 */
package kd.tmc.am.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;

class BankAcctManageHelpTest {

    private static void sql(String... statements) {
        for (String s : statements) {
            DB.execute(DBRouteConst.SYS, s);
        }
    }

    @Test
    void transferIsRefusedForReferencedAccountsBalancesAndAnEarlierTargetPeriod() {
        // Source 500 and target 510 share current period 500, while target 520 is on period 501,
        // which begins earlier. Account 501 has a payment, 502 has a Euro journal of 80 debit and
        // 30 credit, and 503 has nothing.
        sql("INSERT INTO t_org_org (id, number, name, enable, fisbankroll, fisaccounting) VALUES (500, 'M500', 'Source', '1', TRUE, TRUE), (510, 'M510', 'Target', '1', TRUE, TRUE), (520, 'M520', 'Late target', '1', TRUE, TRUE)",
                "INSERT INTO t_bd_period (id, number, begindate) VALUES (500, '202602', '2026-02-01'), (501, '202601', '2026-01-01')",
                "INSERT INTO t_cas_cashmgtinit (id, org, currentperiod) VALUES (500, 500, 500), (510, 510, 500), (520, 520, 501)",
                "INSERT INTO t_bd_accountbanks (id, number, company) VALUES (501, 'M501', 500), (502, 'M502', 500), (503, 'M503', 500)",
                "INSERT INTO t_bd_currency (id, number, name) VALUES (5001, 'EUR', 'Euro')",
                "INSERT INTO t_bd_currencybank (pkid, fid, fbasedataid) VALUES (501, 502, 5001)",
                "INSERT INTO t_cas_paybill (id, billno, bizdate, payeracctbank) VALUES (501, 'MP501', '2026-02-10', 501)",
                "INSERT INTO t_cas_paybill (id, billno, bizdate, payeracctbank) VALUES (502, 'MP502', '2026-01-10', 502)",
                "INSERT INTO t_cas_bankjournal (id, org, accountbank, currency, bookdate, debitamount, creditamount) VALUES (501, 500, 502, 5001, '2026-01-15', 80, 30)");
        // Against target 510, 501 is refused as referenced, 502 is refused for its journal balance
        // of 80 − 30 = 50, and 503 passes, which leaves two entries.
        Map<Long, String> result = BankAcctManageHelp.changeManegeCheck(List.of(501L, 502L, 503L), BusinessDataServiceHelper.loadSingle(510L, "bos_org"));
        assertEquals(2, result.size(), result.toString());
        assertTrue(result.get(501L).contains("M501存在引用单据"));
        assertTrue(result.get(502L).contains("M502日记余额不为零"));
        // Against target 520, even the untouched 503 is refused, because 520's current period
        // begins before the source org's.
        Map<Long, String> early = BankAcctManageHelp.changeManegeCheck(List.of(503L), BusinessDataServiceHelper.loadSingle(520L, "bos_org"));
        assertTrue(early.get(503L).contains("目标创建组织的当前期间小于原创建组织当前期间"));
        // An empty id list returns null, not an empty map.
        assertNull(BankAcctManageHelp.changeManegeCheck(List.of(), BusinessDataServiceHelper.loadSingle(510L, "bos_org")));
    }

    @Test
    void orgsWithoutCashSetupPassThePeriodChecks() {
        // Org 700 has no cash setup, while 710 has one on period 700.
        sql("INSERT INTO t_org_org (id, number, name, enable, fisbankroll, fisaccounting) VALUES (700, 'M700', 'No setup', '1', TRUE, TRUE), (710, 'M710', 'Set up', '1', TRUE, TRUE)",
                "INSERT INTO t_bd_period (id, number, begindate) VALUES (700, '202603', '2026-03-01')",
                "INSERT INTO t_cas_cashmgtinit (id, org, currentperiod) VALUES (710, 710, 700)",
                "INSERT INTO t_bd_accountbanks (id, number, company) VALUES (701, 'M701', 700), (711, 'M711', 710)");
        // Moving an account in either direction between an org with a cash setup and one without
        // passes, with no refusal.
        assertTrue(BankAcctManageHelp.changeManegeCheck(List.of(701L), BusinessDataServiceHelper.loadSingle(710L, "bos_org")).isEmpty());
        assertTrue(BankAcctManageHelp.changeManegeCheck(List.of(711L), BusinessDataServiceHelper.loadSingle(700L, "bos_org")).isEmpty());
    }

    @Test
    void orgLookupsAnswerFromTheOrgTableAndTheCashSetup() {
        // Group 600 is an accounting org only, 601 is an enabled fund org under it, and 602 is a
        // disabled fund org. Only 601 has a cash setup, with base currency HKD.
        sql("INSERT INTO t_org_org (id, number, name, enable, fisbankroll, fisaccounting, parent) VALUES (600, 'O600', 'Group', '1', FALSE, TRUE, 0), (601, 'O601', 'Fund org', '1', TRUE, FALSE, 600), (602, 'O602', 'Closed fund org', '0', TRUE, FALSE, 600)",
                "INSERT INTO t_bd_currency (id, number, name) VALUES (6001, 'HKD', 'HK dollar')",
                "INSERT INTO t_cas_cashmgtinit (id, org, standardcurrency) VALUES (600, 601, 6001)");
        // Builds the request context that the permission-based lookups below read; 601 comes back
        // as the current permission org at the end.
        RequestContext.create(1L, 601L);
        List<Long> fundOrgs = OrgHelper.getAuthorizedBankOrgId(1L, "am_accountbank", "47150e89000000ac");
        // Only enabled fund orgs are returned: 601 is included, but neither the disabled 602 nor
        // the non-fund 600.
        assertTrue(fundOrgs.contains(601L) && !fundOrgs.contains(602L) && !fundOrgs.contains(600L));
        assertEquals("HKD", OrgHelper.getBaseCurrency(601L).getString("number"));
        // 602 has no cash setup, so null is returned here rather than an exception being thrown.
        assertNull(OrgHelper.getBaseCurrency(602L));
        // The accounting org found for fund org 601 is its parent, 600.
        DynamicObject accountOrg = OrgHelper.getAccountOrgByFundsOrg(OrgHelper.getOrgById(601L));
        assertEquals(600L, accountOrg.getLong("id"));
        assertEquals(601L, OrgHelper.getCurrentPermOrg("am_accountbank", "47150e89000000ac").getLong("id"));
    }
}
