package kd.tmc.am.common.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

//银行账户的查询
public class AccountBankHelper {

	/**
	 * 账户的币别：bd_accountbanks 多选币别（currency）各行 fbasedataid 的 id；账户不存在时为空集合
	 */
	public static Set<Long> getCurrencyPks(long acctId) {
		Set<Long> currencyPks = new HashSet<>();
		DynamicObject acct = BusinessDataServiceHelper.loadSingleFromCache(acctId, "bd_accountbanks", "currency");
		if (acct != null) {
			for (DynamicObject row : acct.getDynamicObjectCollection("currency")) {
				currencyPks.add(row.getDynamicObject("fbasedataid").getLong("id"));
			}
		}
		return currencyPks;
	}
}
