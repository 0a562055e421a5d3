/*
 * Reopens closed bank accounts: for each record it clears the close reason and close date and sets
 * the status to normal, then saves the whole batch in one call.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

/**
 * 银行账户反关闭
 */
public class BankAcctUnCloseService extends AbstractTmcBizOppService {
	
	@Override
	public List<String> getSelector() {
		// The selector includes the status and close fields that process overwrites before saving.
		List<String> selector = super.getSelector();
		selector.add("closereason");
		selector.add("closedate");
		selector.add("acctstatus");
		selector.add("bankaccountnumber");
        selector.add("issetbankinterface");
        selector.add("ctrlstrategy");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject bankAcct : dataEntities) {
			bankAcct.set("closereason", "");
			bankAcct.set("closedate", "");
			bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
		}
		SaveServiceHelper.save(dataEntities);
	}

}
