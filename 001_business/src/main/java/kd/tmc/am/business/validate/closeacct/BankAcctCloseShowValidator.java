/*
 * Allows viewing the bank account of a close bill only when exactly one bill is selected and it is
 * in AUDIT or HANDLE status. With more than one bill, every bill gets the select-one error and
 * status is not checked.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 关闭单查看银行账户校验：只能查看一张已审核或已办理的关闭单的账户
 */
public class BankAcctCloseShowValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("billstatus");
		selector.add("accountbank");
		return selector;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity data : dataEntities) {
			String billStatus = data.getDataEntity().getString("billstatus");
			// Example: selecting two handled bills gives two select-one errors and no status
			// error.
			if (dataEntities.length > 1) {
				addErrorMessage(data, ResManager.loadKDString("请指定1条销户申请进行查看", "BankAcctCloseShowValidator_0", "tmc-am-business"));
			} else if (!BillStatusEnum.AUDIT.getValue().equals(billStatus) && !BillStatusEnum.HANDLE.getValue().equals(billStatus)) {
				addErrorMessage(data, ResManager.loadKDString("只有已审核或已办理的销户申请才能查看银行账户信息。", "BankAcctCloseShowValidator_1", "tmc-am-business"));
			}
		}
	}
}
