/*
 * Close-account checks run directly on a bank account record. Accounts of clearing-house or
 * finance-company type are refused. In-transit payment, receipt and agent-payment bills from
 * BankAcctHelper.loadRelBill each add an error listing their bill numbers. A non-zero balance in
 * any currency adds an error only when the company has a cash-management initialization with a
 * standard currency, and an unchecked journal balance adds a warning. If the operation variable
 * isneedvalidate has any non-blank value, all of these checks are skipped for the whole batch.
 */
package kd.tmc.am.business.validate.closeacct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.CasBusinessHelper;

public class BankAcctCloseValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		super.getSelector();
		List<String> selector = new ArrayList<>();
		selector.add("finorgtype");
		selector.add("currency");
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		Map<String, String> variables = getOption().getVariables();
		// The value itself is not inspected; "false" skips the checks just as "true" does.
		if(StringUtils.isNotBlank(variables.get("isneedvalidate"))) {
			return;
		}
		AmBizResource amBizResource = new AmBizResource();
		for (ExtendedDataEntity data : dataEntities) {
			DynamicObject bankAcct = data.getDataEntity();
			Long bankAcctId = bankAcct.getLong("id");
			String finorgType = bankAcct.getString("finorgtype");
			// Both organization types add the same error, and checking continues so that the other
			// problems are reported too.
			if (finorgType.equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue()) || finorgType.equals(FinOrgTypeEnum.FINCOMP.getValue())) {
				this.addErrorMessage(data, amBizResource.getCloseAcctError());
			}
			// cas_paybill 付款单
			Map<Object, DynamicObject> payBill = BankAcctHelper.loadRelBill("cas_paybill", bankAcctId);
			if(!CollectionUtils.isEmpty(payBill)) {
				// 拼接
				StringBuilder billNumStr = new StringBuilder();
				for (Map.Entry<Object, DynamicObject> bill : payBill.entrySet()) {
					billNumStr.append(bill.getValue().get("billno")).append(',');
				}
				// Removes the trailing comma from the joined numbers, e.g. "P1,P2," becomes
				// "P1,P2".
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
						
				// Unlike the shared close validator, receipt bills are always an error here,
				// whatever state the record is in.
				this.addErrorMessage(data, amBizResource.getCloseacctExistrbill()+ billNums + amBizResource.getCloseacctOpperror());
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
			
			// The account's company selects the cash-management initialization record; only its
			// id, start period and standard currency id are loaded.
			QFilter[] filters = { new QFilter("org", "=", bankAcct.getDynamicObject("company").getLong("id")) };
			DynamicObject cashMgtInit = BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit",
					"id,startperiod,standardcurrency.id", filters);
			// 已设置现金管理初始化本位币时才校验余额
			if (cashMgtInit != null) {
				DynamicObject standardcurrency = cashMgtInit.getDynamicObject("standardcurrency");
				if (standardcurrency != null) {
					// 资金余额不为0
					DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
					if (null != currencys) {
						for (DynamicObject currency : currencys) {
							// 取币种
							BigDecimal balance = CasBusinessHelper.getBalance(bankAcct.getDynamicObject("company").getLong("id"), bankAcctId,
									currency.getDynamicObject("fbasedataid").getLong("id"));
							// The first non-zero currency balance adds one error and ends the
							// loop; here it is an error, whereas the shared close validator only
							// warns.
							if (balance.compareTo(BigDecimal.ZERO) != 0) {
								this.addErrorMessage(data, amBizResource.getTipCasamt());
								break;
							}
						}
					}
				}
			}
			// 是否已进行账户余额核对
			boolean journalIsCheck = CasBusinessHelper.journalIsCheck(bankAcct);
			// An unchecked journal is recorded as a warning here, not as an error.
			if(!journalIsCheck) {
				this.addWarningMessage(data, amBizResource.getTipCascheck());
			}
			
		}
	}

}
