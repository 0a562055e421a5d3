/*
 * Bank account lookups. One method reads the currency ids of a single account through the cache.
 * The other queries the ids of accounts whose company is in a list of orgs, using the org filter
 * built by the last method.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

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
				// Each currency row must carry its base data; the set drops any repeated id.
				currencyPks.add(row.getDynamicObject("fbasedataid").getLong("id"));
			}
		}
		return currencyPks;
	}

	/**
	 * 组织的银行账户：申请组织（company）在组织内的 bd_accountbanks 的 id
	 */
	public static List<Long> getAcctBankByOrg(List<Long> orgIds) {
		List<Long> acctIds = new ArrayList<>();
		// A single query covers all orgs, and ids are added in the order the query returns them.
		for (DynamicObject acct : QueryServiceHelper.query("bd_accountbanks", "id", new QFilter[]{getAccountBankFilterByOrg(orgIds)})) {
			acctIds.add(acct.getLong("id"));
		}
		return acctIds;
	}

	/**
	 * 组织的银行账户的过滤条件
	 */
	public static QFilter getAccountBankFilterByOrg(List<Long> orgIds) {
		return new QFilter("company.id", "in", orgIds);
	}
}
