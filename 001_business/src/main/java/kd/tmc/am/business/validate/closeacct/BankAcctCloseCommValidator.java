/*
 * Shared close-account checks that run either on an account close bill (am_acctclosebill) or on a
 * bank account record itself. For the account, it looks up related payment, receipt and
 * agent-payment bills through BankAcctHelper.loadRelBill and lists their bill numbers in messages.
 * It warns when any of the account's currencies has a non-zero cash balance. It also warns when
 * CasBusinessHelper.journalIsCheck reports that the balance has not been checked. Payment and
 * agent-payment bills always add errors, while receipt bills only warn on a close bill still in
 * the saved state.
 */
package kd.tmc.am.business.validate.closeacct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CasBusinessHelper;

public class BankAcctCloseCommValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		super.getSelector();
		
		List<String> selector = new ArrayList<>();
		selector.add("accountbank");
		selector.add("billstatus");
		
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		AmBizResource amBizResource = new AmBizResource();
		for (ExtendedDataEntity data : dataEntities) {
			DynamicObject obj = data.getDataEntity();
			String entityName = obj.getDataEntityType().getName();
			DynamicObject bankAcct = null;
			// On a close bill the account sits in the accountbank field; for any other entity the
			// record being validated is itself treated as the account.
			if (entityName.equals("am_acctclosebill")) {
				bankAcct = obj.getDynamicObject("accountbank");
			}else {
				bankAcct = obj;
			}
			
			Long bankAcctId = bankAcct.getLong("id");
			// cas_paybill 付款单
			Map<Object, DynamicObject> payBill = BankAcctHelper.loadRelBill("cas_paybill", bankAcctId);
			if(!CollectionUtils.isEmpty(payBill)) {
				// 拼接
				StringBuilder billNumStr = new StringBuilder();
				for (Map.Entry<Object, DynamicObject> bill : payBill.entrySet()) {
					billNumStr.append(bill.getValue().get("billno")).append(',');
				}
				// Drops the trailing comma: bills P1 and P2 build "P1,P2," and become "P1,P2". The
				// non-empty check above keeps the length at least one.
				String billNums = billNumStr.substring(0, billNumStr.length() - 1);
				
				// 存在在途的付款单
				this.addErrorMessage(data, String.format(amBizResource.getCloseacctExistpbill() + "%s" + amBizResource.getCloseacctOpperror(), billNums));
			}
			// cas_recbill 收款单
			Map<Object, DynamicObject> recBill = BankAcctHelper.loadRelBill("cas_recbill", bankAcctId);
			if(!CollectionUtils.isEmpty(recBill)) {
				// 拼接
				StringBuilder billNumStr = new StringBuilder();
				for (Map.Entry<Object, DynamicObject> bill : recBill.entrySet()) {
					billNumStr.append(bill.getValue().get("billno")).append(',');
				}
				String billNums = billNumStr.substring(0, billNumStr.length() - 1);
				
				// While the close bill is in SAVE status, receipt bills produce a warning with a
				// different closing resource string; in every other case they add an error.
				if(entityName.equals("am_acctclosebill") &&  obj.getString("billstatus").equals(BillStatusEnum.SAVE.getValue())) {
					this.addWarningMessage(data, amBizResource.getCloseacctExistrbill()+ billNums + amBizResource.getCloseacctOprerror());
				}else {
					this.addErrorMessage(data, amBizResource.getCloseacctExistrbill()+ billNums + amBizResource.getCloseacctOpperror());
				}
			}
			// cas_agentpaybill 委托付款
			Map<Object, DynamicObject> agentPayBills = BankAcctHelper.loadRelBill("cas_agentpaybill", bankAcctId);
			if (!CollectionUtils.isEmpty(agentPayBills)) {
				// 拼接
				StringBuilder billNumStr = new StringBuilder();
				for (Map.Entry<Object, DynamicObject> bill : agentPayBills.entrySet()) {
					billNumStr.append(bill.getValue().get("billno")).append(',');
				}
				String billNums = billNumStr.substring(0, billNumStr.length() - 1);

				// 存在在途的委托付款
				this.addErrorMessage(data, String.format(amBizResource.getCloseacctExistagentpbill() + "%s" + amBizResource.getCloseacctOpperror(), billNums));
			}
			// 资金余额不为0
			DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
			if(null != currencys) {
				for (int i = 0; i < currencys.size(); i++) {
					// 取币种
					DynamicObject currency = currencys.get(i);
					// The balance is looked up by the account's company id, the account id and the
					// currency's base-data id.
					BigDecimal balance = CasBusinessHelper.getBalance(bankAcct.getDynamicObject("company").getLong("id"), bankAcctId, 
						currency.getDynamicObject("fbasedataid").getLong("id"));
					// The first non-zero balance adds one warning and stops the loop, so several
					// non-zero currencies still give a single message.
					if(balance.compareTo(BigDecimal.ZERO) != 0) {
						this.addWarningMessage(data, amBizResource.getTipCasamt());
						break;
					}
				}
			}

			// 是否已进行账户余额核对
			boolean journalIsCheck = CasBusinessHelper.journalIsCheck(bankAcct);
			if(!journalIsCheck) {
				this.addWarningMessage(data, amBizResource.getTipCascheck());
			}
			
		}
	}

}
