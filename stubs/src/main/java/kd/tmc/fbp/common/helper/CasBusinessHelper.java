// Replacement for the kd.tmc.fbp framework's cash management helper: the journal balance of an
// account in a currency, and whether its journal is checked, from the bank journal
// (cas_bankjournal) a run or a test seeds.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CasBusinessHelper {

    public static BigDecimal getBalance(long orgId, long accountBankId, long currencyId) {
        BigDecimal balance = BigDecimal.ZERO;
        QFilter[] filters = {new QFilter("org", "=", orgId), new QFilter("accountbank", "=", accountBankId),
                new QFilter("currency", "=", currencyId)};
        for (DynamicObject row : QueryServiceHelper.query("cas_bankjournal", "debitamount, creditamount", filters)) {
            balance = balance.add((BigDecimal) row.get("debitamount")).subtract((BigDecimal) row.get("creditamount"));
        }
        return balance;
    }

    /** True when no bank journal line of the account is left unchecked. */
    public static boolean journalIsCheck(DynamicObject bankAccount) {
        return !QueryServiceHelper.exists("cas_bankjournal", new QFilter[]{
                new QFilter("accountbank", "=", bankAccount.getPkValue()), new QFilter("ischeck", "=", Boolean.FALSE)});
    }
}
