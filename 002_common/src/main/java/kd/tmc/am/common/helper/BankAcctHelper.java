/*
 * Looks up the bills tied to a bank account and checks the account's state and use. getFilter
 * builds the filter list for one bill type, and both loadRelBill and showRelBillList reuse that
 * list, so a cached load and an opened list view select the same bills. isRefrenced checks one
 * entity type after another and returns as soon as any of them uses the account.
 * isExistBasicAccount finds whether another basic account is open in the same company.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

//和银行账户有关的操作
public class BankAcctHelper {
	
	/**
	 * The filters from getFilter are passed to the cache loader as an array; the returned map is
	 * keyed by bill primary key.
	 */
	public static Map<Object, DynamicObject> loadRelBill(String billType, Object bankAcctId){
		List<QFilter> filters = getFilter(billType, bankAcctId);
        return TmcDataServiceHelper.loadFromCache(billType,filters.toArray(new QFilter[filters.size()]));
	}
	
	/**
	 * Returns an account filter plus a status or-filter for the three known bill types; any other
	 * bill type gets an empty list.
	 */
	public static List<QFilter> getFilter(String billType, Object bankAcctId){
		List<QFilter> filters = new ArrayList<>();
		// Each status filter is built once and combined with or; QFilter.or changes and returns
		// the receiver, so submitFilter ends up carrying the whole or-chain.
		QFilter submitFilter = new QFilter("billstatus","in", BillStatusEnum.SUBMIT.getValue());
		QFilter auditFilter = new QFilter("billstatus","in", BillStatusEnum.AUDIT.getValue());
		QFilter beingFilter = new QFilter("billstatus","in", BillStatusEnum.BEING.getValue());
    	// A switch on a String throws NullPointerException when billType is null, so callers must
    	// pass a bill type.
    	switch (billType) {
			// Receipt bills match on accountbank and count only submitted or audited bills; pay
			// and agent-pay bills match on payeracctbank and also count bills in the BEING status.
			case "cas_recbill":
				filters.add(new QFilter("accountbank", "in", bankAcctId));
				filters.add(submitFilter.or(auditFilter));
				break;
			case "cas_paybill":
				filters.add(new QFilter("payeracctbank", "in", bankAcctId));  
				filters.add(submitFilter.or(auditFilter).or(beingFilter));
				break;
			case "cas_agentpaybill":
				filters.add(new QFilter("payeracctbank", "in", bankAcctId));
				filters.add(submitFilter.or(auditFilter).or(beingFilter));
				break;
			default:
				break;
		}
		return filters;
	}
	
	/**
	 * Opens the standard list form for the bill type in a new main tab, preset with the same
	 * filters getFilter builds, so the list shows the bills loadRelBill would load.
	 */
	public static void showRelBillList(String billType, Object bankAcctId, AbstractFormPlugin formPlugin) {
		List<QFilter>  filter = getFilter(billType, bankAcctId);
		ListShowParameter sp = ShowFormHelper.createShowListForm(billType, false);
		sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// Clears any inline CSS so the tab opens with the default style.
		sp.getOpenStyle().setInlineStyleCss(null);
		sp.setFormId("bos_list");
		sp.setLookUp(false);
		sp.getListFilterParameter().setQFilters(filter);
		formPlugin.getView().showForm(sp);
	}
	
	/**
	 * 是否内部账户
	 */
	public static boolean isInnerAcct(DynamicObject bankAcct) {
		// An account counts as internal whenever its inneracct reference is set, whatever that
		// referenced record holds.
		DynamicObject innerAcc = bankAcct.getDynamicObject("inneracct");
		if (innerAcc != null)
			return true;
		
		return false;
	}
	
	/**
	 * A null params or closeCallBack is skipped and leaves the parameter's default in place.
	 */
	public static void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType, IFormView view) {
		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(showType);
		param.setFormId(formId);
		if (params != null) {
			param.setCustomParams(params);
		}
		if (closeCallBack != null) {
			param.setCloseCallBack(closeCallBack);
		}
		view.showForm(param);
	}
	
	/**
	 * Checks eight entity types in a fixed order and returns true at the first match; it returns
	 * false only when none of them uses the account, whatever the bill status.
	 */
	public static boolean isRefrenced(Object accId) {
		//流入单据
		QFilter recAa = new QFilter("actpayaccount", "=", accId); 	//实际付款人账户
		QFilter recIa = new QFilter("inneraccount", "=", accId); 	//我方账户
		QFilter recAt = new QFilter("accountbank", "=", accId);  	//收款信息(企业银行账户)
		boolean casRec = QueryServiceHelper.exists("cas_recbill", new QFilter[] { recAa.or(recIa).or(recAt) });
		if (casRec)
			return true;
		
		//付款单据
		QFilter payIa = new QFilter("inneraccount", "=", accId); 	//我方账户	
		QFilter payPa = new QFilter("payeracctbank", "=", accId); 	//付款银行账户
		boolean casPay = QueryServiceHelper.exists("cas_paybill", new QFilter[] { payIa.or(payPa) });
		if (casPay)
			return true;
		
		//代付款单据
		QFilter agePa = new QFilter("payeracctbank", "=", accId); 	//付款银行账户
		boolean agentPay = QueryServiceHelper.exists("cas_agentpaybill", new QFilter[] { agePa });
		if (agentPay)
			return true;
		
		//资金流水
		QFilter bjAb = new QFilter("accountbank", "=", accId); 		//银行账号
		boolean bankJournal = QueryServiceHelper.exists("cas_bankjournal", new QFilter[] { bjAb });
		if (bankJournal)
			return true;
		
		//对账单			
		QFilter bsAb = new QFilter("accountbank", "=", accId); 		//银行账号
		boolean bankStatement = QueryServiceHelper.exists("cas_bankstatement", new QFilter[] { bsAb });
		if (bankStatement)
			return true;
		
		//流水查询
		QFilter  trans = new QFilter("accountbank", "=", accId); 	//银行账户
		boolean transDetail = QueryServiceHelper.exists("bei_transdetail", new QFilter[] { trans });
		if (transDetail)
			return true;
		
		//银行余额
		QFilter  balance = new QFilter("accountbank", "=", accId); 	//银行账户
		boolean bankBalance = QueryServiceHelper.exists("bei_bankbalance", new QFilter[] { balance });
		if (bankBalance)
			return true;
		
		//票据
		QFilter ba = new QFilter("bankaccount", "=", accId); 		//银行账户
		QFilter da = new QFilter("draweraccount", "=", accId); 		//出票人账号
		boolean draftBill = QueryServiceHelper.exists("cdm_draftbillf7", new QFilter[] { ba.or(da) });
		if (draftBill)
			return true;
		
		return false;
	}
	
	/**
	 * 判断当前组织下的银行账户是否存在除本身以外的基本户
	 * */
	public static boolean isExistBasicAccount(Object companyId,Object accId) {
		// The id condition leaves out the account itself, so the basic account being edited does
		// not count against itself, and closed accounts are ignored.
		QFilter qFilter = new QFilter("company", "=", companyId);
		qFilter.and(new QFilter("id", "!=", accId));
		qFilter.and(new QFilter("acctstyle", "=", "basic"));
		qFilter.and(new QFilter("acctstatus", "!=", "closed"));
		return QueryServiceHelper.exists("am_accountbank", new QFilter[] { qFilter });
	}
}
