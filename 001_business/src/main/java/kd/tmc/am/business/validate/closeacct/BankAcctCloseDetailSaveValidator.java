/*
 * Checks the close date of account close details. A missing date ends the checks for that row.
 * Otherwise the date is compared with today and with the account's open date, and each violation
 * adds its own error.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 销户明细保存校验：销户日期必录，不晚于今天，不早于账户的开户日期
 */
public class BankAcctCloseDetailSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("closedate");
		selector.add("closereason");
		selector.add("accountbank");
		return selector;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		AmBizResource amBizResource = new AmBizResource();
		for (ExtendedDataEntity data : dataEntities) {
			DynamicObject closeDetail = data.getDataEntity();
			Date closeDate = closeDetail.getDate("closedate");
			if (closeDate == null) {
				addErrorMessage(data, amBizResource.getCloseacctClosedateless());
				// Skips the later checks, which dereference closeDate.
				continue;
			}
			// The close date may be today at the latest.
			if (closeDate.after(DateUtils.getDataFormat(new Date(), false))) {
				addErrorMessage(data, amBizResource.getClosedateError());
			}
			DynamicObject bankAcct = closeDetail.getDynamicObject("accountbank");
			// A missing account or a missing open date skips the open-date check.
			Date openDate = bankAcct == null ? null : bankAcct.getDate("opendate");
			// Example: an account opened on a given day accepts a close date of that same day,
			// since only dates strictly before the adjusted open date are rejected.
			if (openDate != null && closeDate.before(DateUtils.getDataFormat(openDate, true))) {
				addErrorMessage(data, amBizResource.getClosedateBeforopendate());
			}
		}
	}
}
