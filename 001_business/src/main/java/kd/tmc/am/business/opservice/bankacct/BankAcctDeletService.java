/*
 * For each account being deleted that has bank-interface sync turned on, clears that flag on the
 * in-memory object and calls BankServiceHelper.syncAccount with the delete flag true. Accounts
 * without the flag are left untouched.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * 银行账户删除。 删除服务。
 */
public class BankAcctDeletService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		// Adds the fields the delete sync needs, including the sync flag that process reads.
		List<String> selector = super.getSelector();
		selector.add("issetbankinterface");
		selector.add("defaultcurrency");
		selector.add("bank");
		selector.add("acctname");
		selector.add("bankaccountnumber");
		selector.add("bebankfunc");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject bankAcct : dataEntities) {
			boolean isSyncDel = false;
			boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
			if(isSetBankInterface) {
				isSyncDel = true;
			}
			if (isSyncDel) {
				bankAcct.set("issetbankinterface", "0");// 同步接口设置为false
				BankServiceHelper.syncAccount(bankAcct, true);
			}
		}
	}
	
}
