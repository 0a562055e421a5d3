/*
 * Prepares bank accounts for save by copying the company into org and createorg and the account
 * number into number, and by deriving the multi-currency flag from the currency count. It then
 * compares each account with its stored copy to decide whether the bank interface should add,
 * delete or re-send it. When this account is marked as a default, it also clears that mark on
 * other open accounts of the same company, and then runs the sync. The per-record decision is kept
 * in instance fields, which process resets at the start of each loop pass and syncAccountBank
 * reads at the end of the same pass. After processing, the base-data cache keyed by company is
 * cleared.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.Arrays;
import java.util.List;

import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * 银行账户新增修改。 保存服务。
 */
public class BankAcctSaveService extends AbstractTmcBizOppService {
	private static Log logger = LogFactory.getLog(BankAcctSaveService.class);

	/**
	 * isSyncUp and isSyncDel apply only to the record in the current pass. When both are true,
	 * syncAccountBank checks isSyncUp first.
	 */
	private boolean isSyncUp = false; // true:同步
	private boolean isAcctNoChange = false; // 银行账号是否被修改
	private boolean isSyncDel = false;
	/**
	 * Stored copy of the record being edited, loaded only when a stored row exists. It is used to
	 * compare status and account number, and when the number changes it is used to delete the old
	 * account at the bank.
	 */
	private DynamicObject oldInfo = null;

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("company");
		selector.add("opendate");
		selector.add("finorgtype");
		selector.add("bank");
		selector.add("currency");
		selector.add("defaultcurrency");
		selector.add("org");
		selector.add("bankaccountnumber");
		selector.add("ismulcurrency");
		selector.add("creator");
		selector.add("acctstyle");
		selector.add("acctname");
		selector.add("bebankfunc");
		selector.add("bankinterface");
		selector.add("issetbankinterface");
		selector.add("acctstatus");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject bankAcct : dataEntities) {
			// Resetting here keeps one record's decision from carrying over to the next record.
			this.isSyncUp = false;
			this.isAcctNoChange = false;
			this.isSyncDel = false;
			this.oldInfo = null;
			bankAcct.set("org", bankAcct.get("company")); // 资金组织 = 所属公司 银行账户单据类型无org属性，特加上
			bankAcct.set("createorg", bankAcct.get("company")); // 创建组织 = 所属公司

			bankAcct.set("number", bankAcct.get("bankaccountnumber")); // 银行账户单据类型无默认数据，特加上
			// 是否多币种
			DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
			// Zero or one currency counts as single-currency; for example, two entries set the
			// flag to 1.
			if (EmptyUtil.isEmpty(currencys) || currencys.size() == 1) {
				bankAcct.set("ismulcurrency", "0");
			} else {
				bankAcct.set("ismulcurrency", "1");
			}
			// 判断是否需要同步开户银行接口
			Object pkValue = bankAcct.getPkValue();
			boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
			// A missing primary key means a new record, so it syncs only if the interface is
			// enabled.
			if (null == pkValue) { // 新增
				if (isSetBankInterface) {
					this.isSyncUp = true;
				}
			} else { // 修改
				// A key with no stored row is handled like a new record in the else branch below.
				boolean isExist = TmcDataServiceHelper.exists(Long.valueOf(pkValue.toString()), "bd_accountbanks");
				if (isExist) {
					oldInfo = BusinessDataServiceHelper.loadSingle(pkValue, "bd_accountbanks");
					if (!oldInfo.getBoolean("issetbankinterface")) { // 修改前未启用同步开户银行
						if (isSetBankInterface) {
							this.isSyncUp = true;
						}
					} else { // 修改前已启用同步开户银行
						if (!isSetBankInterface) {
							this.isSyncDel = true;
							// 未启用同步开户银行接口时，银行功能、银行接口单据类型数据清空
							bankAcct.set("bebankfunc", "");
							bankAcct.set("bankinterface", "");
						} else { // 修改后仍然启用同步开户银行，按账户状态变更决定删除或同步
							// 修改：正常 -> 关闭：删除账户
							// 修改：关闭 -> 正常：同步账户
							// 修改：其他情况：同步账户
							if (BankAcctStatusEnum.NORMAL.getValue().equals(oldInfo.getString("acctstatus"))
									&& BankAcctStatusEnum.CLOSED.getValue().equals(bankAcct.getString("acctstatus"))) {
								this.isSyncDel = true;
							} else if (BankAcctStatusEnum.CLOSED.getValue().equals(oldInfo.getString("acctstatus"))
									&& BankAcctStatusEnum.NORMAL.getValue().equals(bankAcct.getString("acctstatus"))) {
								this.isSyncUp = true;
							} else {
								this.isSyncUp = true;
							}

							// 银行账号是否被修改
							if (!oldInfo.getString("bankaccountnumber")
									.equals(bankAcct.getString("bankaccountnumber"))) {
								isAcctNoChange = true;
							}
						}
					}
				} else {
					// 修改前银行账户不存在，直接走链接同步新增开户
					if (isSetBankInterface) {
						this.isSyncUp = true;
					}
				}
			}

			// -----默认：收、默认付------
			if (bankAcct.getBoolean("isdefaultrec")) { // 默认：收

				// 若存在同样的默认：收账户，将原有的默认：收账户去掉勾
				DynamicObject[] bankAcctRecs = BusinessDataServiceHelper.load("bd_accountbanks",
						"company,isdefaultpay,isdefaultrec,bankaccountnumber",
						new QFilter[] { new QFilter("id", "!=", bankAcct.getPkValue()),
								new QFilter("company", "=", bankAcct.getDynamicObject("company").getPkValue()),
								new QFilter("isdefaultrec", "=", Boolean.TRUE),
								new QFilter("acctstatus", "!=", "closed") });
				if (!ArrayUtils.isEmpty(bankAcctRecs)) {
					Arrays.stream(bankAcctRecs).forEach(bankAcctRec -> {
						bankAcctRec.set("isdefaultrec", Boolean.FALSE);
					});
					SaveServiceHelper.save(bankAcctRecs);
				}

			}
			if (bankAcct.getBoolean("isdefaultpay")) { // 默认：付

				// 若存在同样的默认：付账户，将原有的默认：付账户去掉勾
				DynamicObject[] bankAcctPays = BusinessDataServiceHelper.load("bd_accountbanks",
						"company,isdefaultpay,isdefaultrec,bankaccountnumber",
						new QFilter[] { new QFilter("id", "!=", bankAcct.getPkValue()),
								new QFilter("company", "=", bankAcct.getDynamicObject("company").getPkValue()),
								new QFilter("isdefaultpay", "=", Boolean.TRUE),
								new QFilter("acctstatus", "!=", "closed") });
				if (!ArrayUtils.isEmpty(bankAcctPays)) {
					Arrays.stream(bankAcctPays).forEach(bankAcctPay -> {
						bankAcctPay.set("isdefaultpay", Boolean.FALSE);
					});
					SaveServiceHelper.save(bankAcctPays);
				}
			}
			syncAccountBank(bankAcct);
		}

	}

	private void syncAccountBank(DynamicObject bankAcct) {
		logger.info("BankAcctSaveService syncAccountBank isSyncUp=" + this.isSyncUp + " isAcctNoChange=" + this.isAcctNoChange
				+ " isSyncDel=" + this.isSyncDel);
		try {
			logger.info("BankAcctSaveService syncAccountBank bankInterface=" + bankAcct.getString("bankinterface"));
			// Accounts linked to an internal account skip the bank sync entirely, whatever the
			// flags say.
			if(bankAcct.getDynamicObject("inneracct") != null) {
				return;
			}
			if (isSyncUp) {
				if (isAcctNoChange) { // 若银行账号被修改必须将原有的银行账号在银行端删除掉
					BankServiceHelper.syncAccount(oldInfo, true);
				}

				// Sends the current data to the bank with the delete flag false.
				BankServiceHelper.syncAccount(bankAcct, false);
			} else if (isSyncDel) {
				BankServiceHelper.syncAccount(bankAcct, true);
			}
		} catch (Exception e) {
			logger.error("BankAcctSaveService syncAccountBank exception:" + e.getMessage());
			throw new KDBizException("BankAcctSaveService syncAccountBank exception:" + e.getMessage());
		}
	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		for (DynamicObject bankAcct : dataEntities) {
			// The cache key is the entity name followed by the company id; for example, company
			// 100 gives bd_accountbanks100.
			String key = "bd_accountbanks" + bankAcct.getDynamicObject("company").getLong("id");
			String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
			BaseDataCtrlCacheMrg.clearCache(type, key);
		}
	}
}
