/*
 * Unfreezes bank accounts. process writes the NORMAL status value into each account, then saves
 * the whole batch in one call once every entity has been changed.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

/**
 * 银行账户解冻
 */
public class BankAcctUnFreezeService extends AbstractTmcBizOppService {

	/**
	 * Requests acctstatus so that process can overwrite it on the loaded accounts; the account
	 * number is requested as well.
	 */
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("acctstatus");
		selector.add("bankaccountnumber");
		return selector;
	}

	/**
	 * Sets the status back to NORMAL and saves the accounts.
	 */
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject bankAcct : dataEntities) {
			bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
		}
		SaveServiceHelper.save(dataEntities);
	}

}
