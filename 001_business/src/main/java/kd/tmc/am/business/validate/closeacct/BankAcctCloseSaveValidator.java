/*
 * Save-time checks for an account close bill. A bill in HANDLE status without a close date gets a
 * warning. A saved bill whose account status is not NORMAL gets an error naming that status. Any
 * other saved close bill for the same account also adds an error to this one.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class BankAcctCloseSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		super.getSelector();
		
		List<String> selector = new ArrayList<>();
		selector.add("accountbank");
		selector.add("billstatus");
		selector.add("closedate");
		selector.add("acctstatus");
		
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		AmBizResource amBizResource = new AmBizResource();
		for (ExtendedDataEntity data : dataEntities) {
			DynamicObject bankAcctCloseBill = data.getDataEntity();
			String billStatus = bankAcctCloseBill.getString("billstatus");
			DynamicObject bankAcct = (DynamicObject)bankAcctCloseBill.get("accountbank");				
			if (billStatus.equals(BillStatusEnum.HANDLE.getValue())) {
				Object closeDate = bankAcctCloseBill.get("closedate");
				if (null == closeDate) {
					this.addWarningMessage(data, amBizResource.getCloseacctClosedateless());
				}
			}
			String acctStatus = bankAcct.getString("acctstatus");
			// The status value is turned into its display name by BankAcctStatusEnum.getName and
			// inserted into the resource's format pattern.
			if (billStatus.equals(BillStatusEnum.SAVE.getValue()) && !acctStatus.equals(BankAcctStatusEnum.NORMAL.getValue())) {
				this.addErrorMessage(data, String.format(amBizResource.getUncloseacctStatuserror(), 
						BankAcctStatusEnum.getName(acctStatus)));
			}
			
			// 同一账户不能存在其他暂存的销户单
			QFilter[] filters = {new QFilter("accountbank","=", bankAcct.getPkValue()), 
					new QFilter("billstatus","=", BillStatusEnum.SAVE.getValue()),
					new QFilter("id","not in", bankAcctCloseBill.getPkValue())};
			// The filters match saved close bills on the same account and exclude this bill by its
			// own id, so re-saving a bill does not find itself.
			DynamicObject closeBill = BusinessDataServiceHelper.loadSingleFromCache("am_acctclosebill", filters);
			if (null != closeBill) {
				this.addErrorMessage(data, amBizResource.getCloseacctExistbill());
			}
		}
	}

}
