// Stand-in for the bank interface service, which cannot be had here: the bank login ids come from
// the seeded bei_banklogin table, and account syncs are recorded (standin.Calls).
package kd.tmc.service.servicehlper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import standin.Calls;

public class BankServiceHelper {

    /** The bank login ids (interface versions) of the account's bank, by number, with their names. */
    public static Map<String, String> getBankLoginId(DynamicObject bankAccount) {
        Map<String, String> logins = new LinkedHashMap<>();
        DynamicObject bank = bankAccount.getDynamicObject("bank");
        QFilter filter = new QFilter("bank", "=", bank == null ? 0L : bank.getPkValue());
        for (DynamicObject row : QueryServiceHelper.query("bei_banklogin", "number, name", filter.toArray(), "number")) {
            logins.put(row.getString("number"), row.getString("name"));
        }
        return logins;
    }

    public static void syncAccount(DynamicObject bankAccount, boolean isDelete) {
        Calls.record("BankServiceHelper", "syncAccount", bankAccount.getString("bankaccountnumber"), isDelete);
    }
}
