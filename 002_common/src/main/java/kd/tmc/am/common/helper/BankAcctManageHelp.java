/*
 * Checks whether bank accounts may have their management moved to another organization.
 * changeManegeCheck loads the accounts and runs three checks on each in a fixed order: bills since
 * the company's current period, zero balance in each currency, and how the two organizations'
 * current periods compare. Only the first failing check per account is reported. The period
 * lookups read the cas_cashmgtinit record of each company, and a missing record or period lets the
 * check pass.
 */
package kd.tmc.am.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

//账户管理权变更辅助类
public class BankAcctManageHelp {
	/**
	 * 管理权变更检查，返回不满足的条件的账户id与对应的失败信息，单条或多条
	 * @param ids 账户id
	 * @param org 目标组织
	 */
	public static Map<Long, String> changeManegeCheck(List<Long> ids, DynamicObject org){
		
		// A null org or an empty id list returns null, not an empty map, so callers must tell "not
		// checked" from "all passed" (an empty map).
		Map<Long, String> returnMap=new HashMap<>(6);
		if(org==null||ids==null||ids.size()==0){
			return null;
		}
		DynamicObject[] accts =BusinessDataServiceHelper.load("am_accountbank", 
				"company,currency,number", new QFilter("id", "in", ids).toArray());
		// The else-if chain stops at the first failure, so an account with both bills and a
		// balance reports only the bill message; the account number fills the %s in each message.
		for (DynamicObject acct : accts) {

			if (!checkRef(acct)) {
				String msg = ResManager.loadKDString("当前银行账户%s存在引用单据，不能进行管理权转让", "BankAcctManageHelp_0", "tmc-am-common",
						acct.getString("number"));
				returnMap.put(acct.getLong("id"), msg);
			} else if (!isZeroBalance(acct)) {
				String msg = ResManager.loadKDString("当前银行账户%s日记余额不为零，不能进行管理权转让", "BankAcctManageHelp_1", "tmc-am-common",
						acct.getString("number"));
				returnMap.put(acct.getLong("id"), msg);
			} else if (!comparePeriod(acct.getDynamicObject("company"), org)) {
				String msg = ResManager.loadKDString("当前银行账户%s目标创建组织的当前期间小于原创建组织当前期间，不能进行管理权转让", "BankAcctManageHelp_2",
						"tmc-am-common", acct.getString("number"));
				returnMap.put(acct.getLong("id"), msg);
			}
			
		}
		return returnMap;
	}
	/**
	 * Returns true when no bill dated on or after the start of the company's current cash period
	 * uses the account, and false as soon as one type matches.
	 */
	private static boolean checkRef(DynamicObject acct){
		// Assumes the account has a company; getLong is called on it with no null check.
		QFilter[] filters ={new QFilter("org","=",acct.getDynamicObject("company").getLong("id"))}; 
		// A company without a cas_cashmgtinit record has no current period either.
		DynamicObject init=BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", filters);
		DynamicObject currentPeriod=init==null?null:init.getDynamicObject("currentperiod");
		if(currentPeriod==null){
			return true;
		}
		// The cutoff is the begin date of the current period, so bills from earlier, closed
		// periods do not block the transfer.
		Date startDate = currentPeriod.getDate("begindate");
		//启用期间后的日期 业务日期
		QFilter bizDateFilter = new QFilter("bizdate", ">=", startDate);
		//启用期间后的日期 记账日期
		QFilter bookDateFilter = new QFilter("bookdate", ">=", startDate);
		//启用期间后的日期 内转单据日期
		QFilter transDateFilter = new QFilter("transbilldate", ">=", startDate);
		//银行账户单据
		QFilter payerAcctBankFilter = new QFilter("payeracctbank", "=", acct.getLong("id"));
		QFilter accountBankFilter = new QFilter("accountbank", "=", acct.getLong("id"));
		// Transfer bills match either the header account or any entry's sub-account.
		QFilter upOrDownFilter = new QFilter("accountbank", "=", acct.getLong("id")).or("entrys.subacct", "=", acct.getLong("id"));
		// An exchange bill counts if the account is its buying, selling or commission-paying
		// account.
		QFilter exchangeFilter = new QFilter("buyingaccount", "=", acct.getLong("id")).or("sellingaccount", "=", acct.getLong("id")).or("paycommissionaccount", "=", acct.getLong("id"));
		//收款单
		DynamicObject[] casRec = BusinessDataServiceHelper.load("cas_recbill", "id",new QFilter[]{ bizDateFilter, accountBankFilter });
		if(EmptyUtil.isNoEmpty(casRec)){
			return false;
		}
		//付款单
		DynamicObject[] casPay = BusinessDataServiceHelper.load("cas_paybill","id", new QFilter[]{ bizDateFilter, payerAcctBankFilter });
		if(EmptyUtil.isNoEmpty(casPay)){
			return false;
		}
		//代付款单
		DynamicObject[] agentPay = BusinessDataServiceHelper.load("cas_agentpaybill","id", new QFilter[]{ bizDateFilter, payerAcctBankFilter });
		if(EmptyUtil.isNoEmpty(agentPay)){
			return false;
		}
		//银行日记账
		DynamicObject[] bankJournal = BusinessDataServiceHelper.load("cas_bankjournal", "id",new QFilter[]{ bookDateFilter, accountBankFilter });
		if(EmptyUtil.isNoEmpty(bankJournal)){
			return false;
		}
		//换汇
		DynamicObject[] exchangeBill = BusinessDataServiceHelper.load("cas_exchangebill", "id",new QFilter[]{ bizDateFilter, exchangeFilter });
		if(EmptyUtil.isNoEmpty(exchangeBill)){
			return false;
		}
		//内转上划
		DynamicObject[] upBill = BusinessDataServiceHelper.load("fca_transupbill", "id",new QFilter[]{ transDateFilter, upOrDownFilter });
		if(EmptyUtil.isNoEmpty(upBill)){
			return false;
		}
		//内转下拨
		DynamicObject[] downBill = BusinessDataServiceHelper.load("fca_transdownbill", "id",new QFilter[]{ transDateFilter, upOrDownFilter });
		if(EmptyUtil.isNoEmpty(downBill)){
			return false;
		}
		//对账单
		DynamicObject[] bankStatement = BusinessDataServiceHelper.load("cas_bankstatement", "id",new QFilter[]{ bizDateFilter, accountBankFilter });
		if(EmptyUtil.isNoEmpty(bankStatement)){
			return false;
		}
		//流水明细
		DynamicObject[] transDetail = BusinessDataServiceHelper.load("bei_transdetail", "id",new QFilter[]{ bizDateFilter, accountBankFilter });
		if(EmptyUtil.isNoEmpty(transDetail)){
			return false;
		}
		//银行回单
		DynamicObject[] elecreceipt = BusinessDataServiceHelper.load("bei_elecreceipt", "id",new QFilter[]{ bizDateFilter, accountBankFilter });
		if(EmptyUtil.isNoEmpty(elecreceipt)){
			return false;
		}
		//交易处理单
		DynamicObject[] ifmPay = BusinessDataServiceHelper.load("ifm_transhandlebill", "id",new QFilter[]{ bizDateFilter, payerAcctBankFilter });
		if(EmptyUtil.isNoEmpty(ifmPay)){
			return false;
		}
		//内部账户
		QFilter filter=new QFilter("relationacc.fbasedataid.id","in",acct.getLong("id"));
		DynamicObject[] innerAccts = BusinessDataServiceHelper.load("ifm_inneracct","id",new QFilter[]{filter});
		if(EmptyUtil.isNoEmpty(innerAccts)){
			return false;
		}
		return true;
	}
	/**
	 * Asks CasBusinessHelper for the journal balance of each currency on the account, per company,
	 * account and currency id, and fails on the first nonzero one; a null currency collection
	 * passes.
	 */
	private static boolean isZeroBalance(DynamicObject acct){
		DynamicObjectCollection currencys = acct.getDynamicObjectCollection("currency");
		if (null != currencys) {
			for (int i = 0; i < currencys.size(); i++) {
				DynamicObject currency = currencys.get(i);
				BigDecimal balance = CasBusinessHelper.getBalance(acct.getDynamicObject("company").getLong("id"), acct.getLong("id"),
						currency.getDynamicObject("fbasedataid").getLong("id"));
				// compareTo ignores scale, so a balance of 0.00 counts as zero where
				// BigDecimal.equals would not.
				if (balance.compareTo(BigDecimal.ZERO) != 0) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Returns false only when both organizations have a current period and the target's begins
	 * before the source's; equal begin dates pass.
	 */
	private static boolean comparePeriod(DynamicObject orgBefore,	DynamicObject orgAfter){
		if(orgBefore==null){
			return true;
		}
		QFilter[] filtersB ={new QFilter("org","=",orgBefore.getLong("id"))}; 
		QFilter[] filtersA ={new QFilter("org","=",orgAfter.getLong("id"))};
		DynamicObject initB=BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", filtersB);
		DynamicObject initA=BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", filtersA);
		DynamicObject currentPeriodB=initB==null?null:initB.getDynamicObject("currentperiod");
		if(currentPeriodB==null){
			return true;
		}
		Date startDateB = currentPeriodB.getDate("begindate");
		
		DynamicObject currentPeriodA=initA==null?null:initA.getDynamicObject("currentperiod");
		if(currentPeriodA==null){
			return true;
		}
		Date startDateA = currentPeriodA.getDate("begindate");
		// For example, if the source period begins in one month and the target's begins a month
		// earlier, before is true and the transfer is refused.
		if(startDateA.before(startDateB)){
			return false;
		}
		return true;
	}
}
